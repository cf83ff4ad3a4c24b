#!/bin/sh
# Run by Maven (antrun, generate-sources) with every resolved AAR: puts their classes on the class
# paths, then Debian's aapt makes com.payu.ui.R, the AARs' R classes and the resource apk.
set -e
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
    { apt-get -qq update && apt-get -qq install -y aapt android-framework-res; }
res="" packages=""
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    [ ! -d "$dir/res" ] || res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
# aapt 1 knows neither the <id name=".."/> shorthand nor the API 31 attribute android:lStar.
sed -i -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' -e '/<attr name="android:lStar"/d' \
    target/aar/*/res/values/*.xml
mkdir -p target/r target/classes/com/android/tools
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "${packages#:}" -J target/r -F target/res.apk
javac -nowarn -d target/classes $(find target/r -name '*.java')
printf 'android_resource_apk=target/res.apk\nandroid_merged_manifest=src/main/AndroidManifest.xml\n' \
    > target/classes/com/android/tools/test_config.properties
