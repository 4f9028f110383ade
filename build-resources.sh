#!/bin/sh
# Makes R and target/resources.ap_ from src/main/res with Debian's aapt2 (maven generate-sources).
# Every name that the first commit's R.java declares keeps its value through --stable-ids.
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r target/compiled-res
awk '/static final class/ { type = $5 }
	type != "styleable" && /static final int [A-Za-z_0-9]+ *=/ {
		split($0, kv, "="); name = kv[1]; sub(/.*static final int +/, "", name); sub(/ +$/, "", name)
		value = kv[2]; sub(/;.*/, "", value); gsub(/ /, "", value)
		if (value !~ /^0x/) value = sprintf("0x%08x", value)
		print "com.talmeria.mainChina:" type "/" name " = " value
	}' src/main/java/com/talmeria/mainChina/R.java > target/stable-ids.txt
rm -rf target/compiled-res/* target/generated-sources/r/*
aapt2 compile --dir src/main/res -o target/compiled-res/res.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
	--manifest src/main/AndroidManifest.xml --auto-add-overlay \
	--stable-ids target/stable-ids.txt --java target/generated-sources/r \
	$(test -d src/main/assets && echo -A src/main/assets) -o target/resources.ap_ target/compiled-res/res.zip
