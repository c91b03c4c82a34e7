/*
 * Concrete subclass that getInstance loads by name; getDao creates one DAO on first use,
 * re-testing _dao inside the lock so concurrent first calls share it.
 */
package com.prilavex.musicclock.db;

import app.music.clock.db.dao.MusicClockDao;
import app.music.clock.db.dao.MusicClockDaoImpl;

import java.util.List;

public final class MusicClockDatabase_Impl extends MusicClockDatabase {
    /**
     * Volatile so the unlocked fast-path read sees a fully constructed DAO.
     */
    public volatile MusicClockDao _dao;

    public static List getCallbacks(MusicClockDatabase_Impl impl) {
        return impl.g;
    }

    @Override
    public MusicClockDao getDao() {
        MusicClockDao dao;
        if (this._dao != null) {
            return this._dao;
        }
        synchronized (this) {
            if (this._dao == null) {
                this._dao = new MusicClockDaoImpl(this);
            }
            dao = this._dao;
        }
        return dao;
    }
}
