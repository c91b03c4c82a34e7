/*
 * Lazily builds and caches a single database instance from the application context. getInstance
 * assembles a configuration for the file "musicclockdb" and picks WRITE_AHEAD_LOGGING or TRUNCATE
 * from the device's low-RAM status. It then loads the generated MusicClockDatabase_Impl subclass
 * by reflection and attaches an open helper created from that configuration. Later calls skip all
 * of this and return the cached object, on which getDao gives data access.
 */
package com.prilavex.musicclock.db;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.prilavex.musicclock.AppMusicClocks;

import app.music.clock.db.OpenHelperDelegate;
import app.music.clock.db.dao.MusicClockDao;

import h.v.e_2;
import h.v.f;
import h.v.g_2;
import h.v.h_2;
import h.v.j_2;
import h.x.a.f.d;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public abstract class MusicClockDatabase extends g_2 {
    /**
     * Stays null until a build finishes, because it is assigned only as the last step of
     * construction; a failed build leaves it null, so the next call starts over.
     */
    public static MusicClockDatabase instance;

    public abstract MusicClockDao getDao();

    public static final MusicClockDatabase getInstance() {
        MusicClockDatabase result;
        if (instance == null) {
            Context context = AppMusicClocks.Companion.getInstance();
            g_2.c migrationContainer = new g_2.c();
            g_2.b writeAheadLogging = g_2.b.WRITE_AHEAD_LOGGING;
            // The context comes from the application companion, so getInstance must not be called
            // before that companion holds an instance.
            if (context == null) {
                throw new IllegalArgumentException("Cannot provide null context for the database.");
            }
            Executor executor = h.c.a.a.a.d;
            d openHelperFactory = new d();
            // Write-ahead logging is only used when the device is not a low-RAM device
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            // Below API level 19 there is no low-RAM check, so any non-null ActivityManager allows
            // it; a null manager always forces TRUNCATE.
            boolean canUseWal = activityManager != null
                    && (Build.VERSION.SDK_INT >= 19 ? !activityManager.isLowRamDevice() : true);
            h.v.a configuration = new h.v.a(context, "musicclockdb", openHelperFactory, migrationContainer, null, true,
                    canUseWal ? writeAheadLogging : g_2.b.TRUNCATE, executor, executor, false, true, false, null, null, null);
            // The generated implementation is looked up by the <ClassName>_Impl naming convention
            String packageName = MusicClockDatabase.class.getPackage().getName();
            String canonicalName = MusicClockDatabase.class.getCanonicalName();
            boolean walEnabled = true;
            // Strips the package and swaps nested-class dots for underscores, e.g.
            // com.prilavex.musicclock.db.MusicClockDatabase becomes MusicClockDatabase_Impl.
            String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName).replace('.', '_') + "_Impl";
            Object created;
            try {
                // With an empty package name the bare implementation name is loaded; otherwise the
                // package is prefixed back onto it. A missing, inaccessible or non-instantiable
                // class becomes a RuntimeException naming the class.
                created = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
            } catch (ClassNotFoundException unused) {
                throw new RuntimeException("cannot find implementation for " + MusicClockDatabase.class.getCanonicalName() + ". " + implName + " does not exist");
            } catch (IllegalAccessException unused2) {
                throw new RuntimeException("Cannot access the constructor" + MusicClockDatabase.class.getCanonicalName());
            } catch (InstantiationException unused3) {
                throw new RuntimeException("Failed to create an instance of " + MusicClockDatabase.class.getCanonicalName());
            }
            g_2 database = (g_2) created;
            if (database == null) {
                throw null;
            }
            MusicClockDatabase_Impl impl = (MusicClockDatabase_Impl) database;
            h_2 roomOpenHelper = new h_2(configuration, new OpenHelperDelegate(impl, 1), "a23abb2eb9929b3d8e07901c8fd8d928",
                    "0dd3c45462a2f74ad24e2dd06a9caf1c");
            // The helper is built from the context and name that the configuration already holds,
            // so a null context is rejected a second time here.
            Context helperContext = configuration.b;
            String helperName = configuration.c;
            if (helperContext == null) {
                throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
            }
            h.x.a.c.b helperConfiguration = new h.x.a.c.b(helperContext, helperName, roomOpenHelper);
            h.x.a.c create = configuration.a.a(helperConfiguration);
            database.c = create;
            if (create instanceof j_2) {
                ((j_2) create).f = configuration;
            }
            // walEnabled starts true and becomes false whenever TRUNCATE was chosen, so on a
            // low-RAM device it ends false; the same flag goes to the created helper and is stored
            // on the database.
            if (configuration.g != writeAheadLogging) {
                walEnabled = false;
            }
            database.c.a(walEnabled);
            database.g = configuration.e;
            database.b_3 = configuration.h;
            new ArrayDeque<>();
            database.e_4 = configuration.f;
            database.f = walEnabled;
            if (configuration.j) {
                e_2 tracker = database.d;
                new f(configuration.b, configuration.c, tracker, tracker.d.b_3);
            }
            instance = (MusicClockDatabase) database;
        }
        result = instance;
        if (result != null) {
            return result;
        }
        m.f.b.b.e();
        throw null;
    }
}
