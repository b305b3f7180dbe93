#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes) and runs aapt over the app's and the libraries' resources, making R
# for the app and each library package and the resource apk that Robolectric loads.
set -e
aars=target/aar
mkdir -p $aars target/classes target/generated-sources/r
res=""; packages=""; sep=""
for f in target/aars/*.aar; do
    n=$(basename "$f" .aar)
    rm -rf "$aars/$n"; unzip -qo "$f" -d "$aars/$n"
    for j in "$aars/$n/classes.jar" "$aars/$n"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d target/classes -x 'META-INF/*'
    done
    [ -d "$aars/$n/res" ] && res="$res -S $aars/$n/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$n/AndroidManifest.xml" | head -1)
    packages="$packages$sep$p"; sep=":"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res -S stubs/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$packages"
