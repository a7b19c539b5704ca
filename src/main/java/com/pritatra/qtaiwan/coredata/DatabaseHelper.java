/*
 * Opens the SQLite database through ORMLite and keeps one helper per process. getInstance creates
 * the helper on first use and immediately builds the User, PushMessage and Favorite tables in
 * init; onCreate is left empty. onUpgrade then applies raw ALTER TABLE steps to bring older
 * schemas up to DATABASE_VERSION.
 */
package com.pritatra.qtaiwan.coredata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pritatra.qtaiwan.common.DLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "GoSinMain.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and each new version needs a
     * matching case there.
     */
    private static final int DATABASE_VERSION = 3;
    private static DatabaseHelper instance = null;

    /**
     * Keeps the context from the first call; later calls ignore their argument and return the same
     * instance.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            instance.init();
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void init() {
        // Runs only on the first getInstance call. An SQLException from any table creation is
        // printed, and the remaining creations are skipped.
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, PushMessage.class);
            TableUtils.createTable(connectionSource, Favorite.class);
            DLog.Log(DatabaseHelper.class.getName(),"TableUtils.createTable(connectionSource, User.class");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            // Steps one version at a time so upgrades chain: going from 1 to 3 runs case 1 and
            // then case 2. Any SQLException aborts the remaining steps.
            while (oldVersion < newVersion) {
                DLog.Log(DatabaseHelper.class.getName(),"upGrade Form　oldVersion: " + oldVersion + "To newVersion: " + newVersion);
                switch (oldVersion) {
                    case 1:
                        // executeRaw runs arbitrary SQL, so one DAO can alter several tables,
                        // including Favorite here.
                        Dao<PushMessage, Integer> daoMark = getDao(PushMessage.class);
                        daoMark.executeRaw("ALTER TABLE `PushMessage` ADD COLUMN `imageUrl` VARCHAR;");
                        daoMark.executeRaw("ALTER TABLE `PushMessage` ADD COLUMN `createTime` VARCHAR;");
                        daoMark.executeRaw("ALTER TABLE `Favorite` ADD COLUMN `ebookUrl` VARCHAR;");
                        break;

                    case 2:
                        // Add column for User
                        Dao<PushMessage, Integer> daoUser = getDao(PushMessage.class);
                        daoUser.executeRaw("ALTER TABLE `User` ADD COLUMN `accountName` VARCHAR;");
                        daoUser.executeRaw("ALTER TABLE `User` ADD COLUMN `accountCode` VARCHAR;");
                        break;
                }
                oldVersion++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return super.getDao(clazz);
    }
}
