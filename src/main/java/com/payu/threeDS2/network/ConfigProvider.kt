package com.payu.threeDS2.network

/** config.isProduction picks the gateway's production URLs over its test ones. */
class ConfigProvider(val config: Config = Config()) {
    class Config(var isProduction: Boolean = false)
}
