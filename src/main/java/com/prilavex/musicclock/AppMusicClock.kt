/*
 * Application subclass that adds nothing to BaseApplication; AppOpenManager takes it as its
 * application.
 */
package com.prilavex.musicclock

import base.BaseApplication

class AppMusicClock : BaseApplication()
