#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project's root, after the AARs are copied
# to target/aar-main and target/aar-test: unpacks them, makes R for the app and every library package
# and the resources APK with Debian's aapt, and writes the config that tells Robolectric where they are.
set -euo pipefail
root=$(pwd)
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/aapt"
mkdir -p "$t/generated-sources/aapt" "$t/classes" "$t/test-classes/com/android/tools"
res=() packages=()
for kind in main test; do
    classes=$t/classes
    [ "$kind" = test ] && classes=$t/test-classes
    for aar in "$t/aar-$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar/$kind/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        [ "$kind" = main ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then
            # aapt v1 does not know the <id name="x"/> shorthand.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$dir/res")
        fi
    done
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/aapt" \
    -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=pl.valremex.mobilegpslite
PROPS
