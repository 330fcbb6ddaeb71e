#!/usr/bin/env bash
# Compiles the example app to JavaScript with gwt-dev 2.8.2 into example/target/war.
# Not part of the Maven build; needs the jars that `mvn -B verify` puts into ~/.m2.
set -euo pipefail
cd "$(dirname "$0")/.."
M=${M2_REPO:-$HOME/.m2/repository}
cp=example/src:src/main/java:src/main/resources
for j in com/google/gwt/gwt-user/2.8.2/gwt-user-2.8.2.jar com/google/gwt/gwt-dev/2.8.2/gwt-dev-2.8.2.jar \
	com/google/jsinterop/jsinterop-annotations/1.0.2/jsinterop-annotations-1.0.2{,-sources}.jar \
	javax/validation/validation-api/1.0.0.GA/validation-api-1.0.0.GA{,-sources}.jar \
	org/w3c/css/sac/1.3/sac-1.3.jar com/google/code/findbugs/jsr305/1.3.9/jsr305-1.3.9.jar \
	com/google/code/gson/gson/2.6.2/gson-2.6.2.jar \
	org/ow2/asm/asm/5.0.3/asm-5.0.3.jar org/ow2/asm/asm-util/5.0.3/asm-util-5.0.3.jar \
	org/ow2/asm/asm-tree/5.0.3/asm-tree-5.0.3.jar org/ow2/asm/asm-commons/5.0.3/asm-commons-5.0.3.jar \
	colt/colt/1.2.0/colt-1.2.0.jar ant/ant/1.6.5/ant-1.6.5.jar commons-io/commons-io/2.16.1/commons-io-2.16.1.jar \
	commons-collections/commons-collections/3.2.1/commons-collections-3.2.1.jar \
	com/ibm/icu/icu4j/50.1.1/icu4j-50.1.1.jar tapestry/tapestry/4.0.2/tapestry-4.0.2.jar; do
	[ -f "$M/$j" ] || { echo "missing $M/$j: run 'mvn -B verify' first" >&2; exit 1; }
	cp=$cp:$M/$j
done
rm -rf example/target
mkdir -p example/target
cp -r example/war example/target/war
java -Xmx2g -cp "$cp" com.google.gwt.dev.Compiler -strict -war example/target/war \
	-workDir example/target/work -logLevel INFO example.Example
