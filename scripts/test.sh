#!/usr/bin/env bash
# The test command: starts MariaDB (scripts/mariadb.sh), builds the host stand-in (stubs/) and the
# plug-in, and runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh
mvn -B -q -f stubs/pom.xml install
mvn -B verify
