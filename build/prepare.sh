#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the support AARs, makes the asset database
# from src/main/db/schema.sql, and runs Debian's aapt to make R and the resource apk Robolectric reads.
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/assets $T/generated-sources/r $T/test-config
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/assets $T/generated-sources/r $T/test-config/com/android/tools
res_args=() ; pkgs=()
for a in $T/aars/*.aar; do
	n=$(basename "$a" .aar); d=$T/aar/$n
	mkdir -p "$d" && unzip -qo "$a" -d "$d"
	out=$T/classes; case "$n" in monitor-*) out=$T/test-aar-classes;; esac
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
	case "$n" in monitor-*) continue;; esac
	if [ "${n%%-*}" = core ]; then  # androidx.core: its attributes clash with support-compat's, so only its ids
		mkdir -p $T/aar/core-ids/values
		{ echo '<resources>'; grep -o '<item name="[^"]*" type="id"/>' "$d/res/values/values.xml"; echo '</resources>'; } > $T/aar/core-ids/values/ids.xml
		res_args+=(-S $T/aar/core-ids); continue
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res_args+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
mkdir -p $T/assets/db
python3 build/makedb.py src/main/db/schema.sql $T/assets/db/Database.jet
pkgs+=(androidx.core)  # androidx.core.R from the merged (support-compat) resources
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res "${res_args[@]}" -I $FW --extra-packages "$extra" -A $T/assets -F $T/resources.ap_
rm -f $T/generated-sources/r/hu/jalmetra/rfmlib/Manifest.java  # the project's own Manifest.java stands in src/main/java
A=$(cd $T && pwd); B=$(pwd)
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$A/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$A/assets
android_custom_package=hu.jalmetra.rfmlib
P
