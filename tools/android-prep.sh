#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the support-library AARs, compiles the app's
# resources with Debian's aapt into R.java and target/resources.ap_, and writes Robolectric's test config.
# Usage: tools/android-prep.sh <basedir> <builddir> <manifest package>
set -euo pipefail
base="$1"; build="$2"; pkg="$3"
aars="$build/aars"; gen="$build/generated-sources/aapt"
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$build/classes" "$build/aar-test-classes" "$build/test-classes/com/android/tools"

read_list() { [ -f "$1" ] && tr ':' ' ' < "$1" || true; }
compile_aars=$(read_list "$build/aars-compile.txt")
test_aars=$(read_list "$build/aars-test.txt")

n=0; res_args=(); packages=()
unpack() { # <aar> <class output dir> <collect resources: yes|no>
    n=$((n + 1))
    local dir="$aars/$(printf '%02d' $n)-$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        # The support-v4 umbrella AAR's classes.jar holds only META-INF: unzip exits 11 for it.
        unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ "$3" = yes ]; then
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
        local p
        p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$p" ] && packages+=("$p")
    fi
    return 0
}

for aar in $compile_aars; do unpack "$aar" "$build/classes" yes; done
for aar in $test_aars; do
    case " $compile_aars " in *" $aar "*) continue;; esac
    unpack "$aar" "$build/aar-test-classes" no
done

target_sdk=$(grep -o 'android:targetSdkVersion="[0-9]*"' "$base/src/main/AndroidManifest.xml" | grep -o '[0-9]*')
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --min-sdk-version 16 --target-sdk-version "$target_sdk" \
    --extra-packages "$extra" -J "$gen" -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$build/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$pkg
CONF
