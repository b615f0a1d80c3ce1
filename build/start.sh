#!/usr/bin/env bash
# The program's start (see README): builds, then runs com.elmedex.elmedex.AppStart on the test
# class path, where Robolectric is the Android host. Arguments: [username password].
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -cp %classpath com.elmedex.elmedex.AppStart $*"
