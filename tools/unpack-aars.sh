#!/usr/bin/env bash
# Puts the served AARs (copied into target/aars by maven-dependency-plugin) on the class path and makes
# the resources: each AAR's classes.jar and libs/*.jar are unzipped into target/classes, then Debian's
# aapt builds R (target/generated-sources/r) and the resources package target/app.ap_ from the app's
# and the libraries' res. androidx res repeat the support library's and are left out of -S.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar
gen=target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" target/classes
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=("$package")
    case "$package" in
        androidx.*) ;;
        *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/app.ap_ \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
# The app keeps its own Manifest class (its permission's name).
rm -f "$gen/com/lannozo/lovelock/Manifest.java"
