#!/usr/bin/env bash
# Starts the app through Robolectric and writes what one screen shows to target/screen-*.txt (the view
# tree) and, where Robolectric's native graphics run (x86_64, aarch64), target/screen-*.png.
# Usage: tools/start.sh [screen under ui/, default MainActivity] [view id to tap first]
set -euo pipefail
cd "$(dirname "$0")/.."
run() { mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Drobolectric.graphicsMode=$1 -Dscreen="${screen:-MainActivity}" -Dclick="${click:-}"; }
screen=${1:-} click=${2:-}
case "$(uname -m)" in x86_64|aarch64|arm64) run NATIVE || run LEGACY ;; *) run LEGACY ;; esac
ls -1 target/screen-*
