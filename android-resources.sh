#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (Maven puts none on a class path): their classes
# go to target/classes (test ones to target/test-classes), and Debian's aapt links the app's
# resources with theirs into target/generated-sources/r (R classes) and target/app.ap_, which
# Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/target"
res=()
packages=()
for scope in main test; do
    classes=classes
    [ "$scope" = test ] && classes=test-classes
    mkdir -p "$classes"
    for aar in aar/"$scope"/*.aar; do
        [ -e "$aar" ] || continue
        out=aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$out" && mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
        [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$classes" -x 'META-INF/*'
        if [ "$scope" = main ]; then
            [ -d "$out/res" ] && res+=(-S "$out/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
