#!/usr/bin/env bash
# Makes what Gradle would: the AARs' classes on the class path, R from the app's and the AARs'
# resources (Debian's aapt), and the resource APK with the assets that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-res" "$t/generated-sources/r"

unpack() { # aar, classes folder
    local tmp; tmp=$(mktemp -d)
    unzip -qo "$1" -d "$tmp"
    [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$2"
    for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    echo "$tmp"
}

# The dialog library and its progress bar were built on the Android support library: rewrite them to AndroidX.
for aar in "$t"/aars/main/core-0.9.6.0.aar "$t"/aars/main/library-1.4.2.aar; do
    java -cp "$t/jetifier/*" scripts/Jetify.java "$aar" "$aar.jetified"
    mv "$aar.jetified" "$aar"
done

res_args=(); packages=()
for aar in "$t"/aars/main/*.aar; do
    tmp=$(unpack "$aar" "$t/classes")
    if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
        dest="$t/aar-res/$(basename "$aar" .aar)"
        cp -r "$tmp/res" "$dest"
        # aapt v1 reads no <id name="x"/>, which aapt2 writes
        find "$dest" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dest")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
    fi
    rm -rf "$tmp"
done
for aar in "$t"/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$aar")" ] && continue
    rm -rf "$(unpack "$aar" "$t/test-classes")"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=christianwastickers.whatsappstickers.jesus.christian.free
EOF
