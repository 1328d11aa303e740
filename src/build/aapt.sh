#!/usr/bin/env bash
# Called by Maven (pom.xml, antrun). "main": unpacks the support AARs copied to target/aar-files,
# puts their classes in target/classes, compiles the app's and the AARs' resources with Debian's
# aapt into R.java (the app's package and each library's) and target/app-resources.ap_, and writes
# the test_config.properties through which Robolectric finds them.
# "test": puts the classes of the test-scoped AARs (androidx.test:monitor...) in target/test-classes.
set -euo pipefail
T=target

unpack() { # $1 = folder of .aar files, $2 = unpack folder, $3 = class folder
    rm -rf "$2"; mkdir -p "$2" "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$2/$(basename "$aar" .aar)"
        mkdir -p "$d"
        (cd "$d" && jar xf "$OLDPWD/$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && (cd "$3" && jar xf "$OLDPWD/$j" && rm -rf META-INF)
        done
    done
    return 0
}

if [ "${1:-main}" = test ]; then
    unpack "$T/aar-test-files" "$T/aar-test" "$T/test-classes"
    exit 0
fi

if [ ! -x "$AAPT" ] || [ ! -e "$FRAMEWORK_RES" ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q aapt android-framework-res || { apt-get update -q && apt-get install -y -q aapt android-framework-res; }
fi

apk="$T/app-resources.ap_"
gen="$T/generated-sources/aapt"
if [ -e "$apk" ] && [ -d "$gen" ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res src/main/assets "$T/aar-files" -newer "$apk" 2>/dev/null | head -1)" ]; then
    echo "aapt: resources up to date"
else
    unpack "$T/aar-files" "$T/aar" "$T/classes"
    packages=""
    res_args=()
    for d in "$T"/aar/*; do
        [ -s "$d/R.txt" ] || continue
        packages="$packages:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
        [ -d "$d/res" ] && res_args+=(-S "$d/res")
    done
    assets=()
    [ -d src/main/assets ] && assets=(-A src/main/assets)
    rm -rf "$gen"; mkdir -p "$gen"
    "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
        -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
        -S src/main/res "${res_args[@]}" "${assets[@]}" \
        --extra-packages "${packages#:}" -J "$gen" -F "$apk"
fi

cfg="$T/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$apk
android_custom_package=$APP_PACKAGE
EOF
