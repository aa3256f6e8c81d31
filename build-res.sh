#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their
# resources are compiled with the app's by Debian's aapt into target/app.ap_ and R classes.
set -e
cd target
rm -rf aars gen
mkdir -p aars gen classes
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d classes
    done
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ] && assets="-A $dir/assets"
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res $assets \
    -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages "${packages#:}" -F app.ap_
javac -nowarn -d classes $(find gen -name '*.java')
