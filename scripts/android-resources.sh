#!/bin/bash
# Run by Maven (generate-sources) with the build directory as its argument.
# 1. Unpacks each AAR that Maven copied and puts its classes on the class path: main AARs into target/classes,
#    test AARs (androidx.test) into target/test-classes.
# 2. Makes R for the app, for the packages that the code reads R from, and for every AAR, with Debian's aapt,
#    and the resource package (target/resources.ap_) that Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "aapt and android-framework-res are needed: apt-get install aapt android-framework-res" >&2; exit 1; }

unpack() { # $1 = folder of the AARs that Maven copied, $2 = output folder
    mkdir -p "$2"
    for file in "$1"/*.aar; do
        [ -f "$file" ] || continue
        aar="${file%.aar}/"
        [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
        stamp="$2/.$(basename "$file").unpacked"
        [ -f "$stamp" ] && continue
        for jar in "$aar"classes.jar "$aar"libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qo "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ] # 11: the jar holds nothing but META-INF
        done
        touch "$stamp"
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res=(-S "$base/src/main/res")
packages="com.cyravia.mcm:com.hsalf.logger:com.google.android.gms"
for aar in "$target"/aars/main/*/; do
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
    package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages="$packages:$package"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
