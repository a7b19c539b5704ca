/*
 * Wraps ORMLite DAOs from DatabaseHelper in a process-wide singleton that saves, refreshes,
 * deletes and queries entities, with typed helpers for User, PushMessage and Favorite rows.
 * initInstance must run before getInstance or the static PushMessage helpers, because those read
 * the stored instance and never create it. Each operation obtains a DAO through
 * DatabaseHelper.getInstance with the stored context, then calls a DAO method or runs a built
 * query. Caught exceptions are printed and swallowed, so callers see null, zero, false or their
 * own argument instead of an exception.
 */
package com.pritatra.qtaiwan.coredata;

import android.content.Context;

import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.manager.PreferenceManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;


public class OrmModel<T> {
	
	/**
	 * Row cap applied by getPushMessages.
	 */
	private static final Long MaxRow = 20L;
	
	/**
	 * Stays null until initInstance runs.
	 */
	private static OrmModel instance = null;
	public Context mContext;
	
	public boolean isFavoriteUpdateChagned;

	private OrmModel(Context context) {
		mContext = context;
	}
    /**
     * Init the (singleton) helper instance
     * 
     * @returns the helper instance.
     */
	public static OrmModel initInstance(Context context) {
        // Only the first call's context is kept; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new OrmModel(context);
        }
        return instance;
    }
	
    /**
     * Get the (singleton) helper instance
     * 
     * @returns the helper instance.
     */
	public static OrmModel getInstance() {
        return instance;
    }
	
	/**
	 * createOrUpdate inserts when the object's id has no row and updates otherwise; the refresh
	 * that follows reloads the row into obj so that database-set values, such as a generated id,
	 * become visible. The same obj is returned even after a swallowed exception, so the return
	 * value does not signal success.
	 */
	public <T> T save(T obj) {
		DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
		try {
			Dao<T, Integer> dao = helper.getDao((Class<T>) obj.getClass());
			dao.createOrUpdate(obj);
			dao.refresh(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj;
    }
	
	public <T> int refresh(T obj) {
		DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
		int current=0;
		try {
			Dao<T, Integer> dao = helper.getDao((Class<T>) obj.getClass());
			// Yields the number of rows matching obj's id, normally 1; current stays 0 when no row
			// is found or an exception is caught.
			current = dao.refresh(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return current;
    }
	
	public <T> T delete(T obj) {
		DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
		try {
			Dao<T, Integer> dao = helper.getDao((Class<T>) obj.getClass());
			dao.delete(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returned whether or not the delete succeeded.
		return obj;
    }
	
	/**
	 * Unlike the other helpers, this lets SQLException reach the caller; the static PushMessage
	 * methods catch it themselves.
	 */
	public <T> Dao<T, Integer> fetchRequest(Class<T> clazz) throws SQLException{
        DatabaseHelper helper = DatabaseHelper.getInstance(mContext);

        Dao<T, Integer> dao = helper.getDao(clazz);

        return dao;
    }
	
	//user
	
	private User insertNewUser() {
        User entity = new User();

        // Each new User gets a random UUID and the current time before update() is called on it.
        entity.setUuid(UUID.randomUUID().toString()); //唯一ID
        entity.setCreateTime(new Date());

        entity.update();

        return entity;
    }
	
	//user
	
	private Dao<User, Integer> fetchRequestUser()
            throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getInstance(mContext);

        Dao<User, Integer> dao = helper.getDao(User.class);

        return dao;
    }
	
	public User getUser() {
        User user = null;
        try {
            Dao<User, Integer> dao = fetchRequestUser();
            QueryBuilder<User, Integer> queryBuilder = dao.queryBuilder();
            // Ascending id order makes users.get(0) the row with the lowest id. An empty table
            // falls through to insertNewUser, so the first call on a fresh database creates a
            // user, and a query failure leaves user null.
            queryBuilder.orderBy("id", true);
            PreparedQuery<User> preparedQuery = queryBuilder.prepare();
            List<User> users = dao.query(preparedQuery);

            if (users != null && users.size() > 0) {
                user = users.get(0);
            } else { // insert new one
                user = insertNewUser();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return user;
    }
	
	//-------------------------------------------------------------------
	//	PushMessage
	//-------------------------------------------------------------------
	public static PushMessage fetchRequestPushMessageWhereId(Integer messageId) {
		PushMessage message = null;
		try {
			// Returns null when no row has messageId or the query throws.
			Dao<PushMessage, Integer> dao = OrmModel.getInstance().fetchRequest(PushMessage.class);
			message = dao.queryForId(messageId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public static boolean deletePushMessageWhereId(Integer messageId) {
		boolean result = false;
		try {
			Dao<PushMessage, Integer> dao = OrmModel.getInstance().fetchRequest(PushMessage.class);
			// deleteById reports how many rows were removed; only exactly one counts as success,
			// so a missing id gives false.
			if (1 == dao.deleteById(messageId)) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//-------------------------------------------------------------------
	public PushMessage insertNewPushMessage() {
        PushMessage entity = new PushMessage();

        // The message gets only a UUID before update(); GcmIntentService fills in the content and
        // calls update() again.
        entity.setUuid(UUID.randomUUID().toString()); //唯一ID

        entity.update();

        return entity;
    }
	
	private Dao<PushMessage, Integer> fetchRequestPushMessage()
            throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
        Dao<PushMessage, Integer> dao = helper.getDao(PushMessage.class);

        return dao;
    }
	
	public List<PushMessage> getPushMessages() {
        List<PushMessage> results = null;
        try {
            Dao<PushMessage, Integer> dao = fetchRequestPushMessage();
            QueryBuilder<PushMessage, Integer> queryBuilder = dao.queryBuilder();
            
            // filters
            Where<PushMessage, Integer> where = queryBuilder.where();
            where.eq("languageType", PreferenceManager.sharedManager().getLanguageSetting());
            queryBuilder.setWhere(where);
            
            // Rows are filtered to the current language setting and ordered newest first by id;
            // with MaxRow at 20, 35 matching rows yield the 20 highest ids. Returns null if the
            // query throws.
            queryBuilder.orderBy("id", false);
            
            //limit
            queryBuilder.limit(MaxRow);
            
            PreparedQuery<PushMessage> preparedQuery = queryBuilder.prepare();
            results = dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }
	//-------------------------------------------------------------------
	//	Favorite
	//-------------------------------------------------------------------
	public void addFovoriteWithAppInfo(GSAppInfo appInfo) {
        Favorite favorite = insertNewFavorite();

        favorite = FavoriteHelper.copyFromAppInfo(appInfo, favorite);

        // The sort value is the number of Favorite rows counted after insertNewFavorite has run.
        favorite.setSort(getSortNumberOfFavorites());

        favorite.update();
    }
	
	private Favorite insertNewFavorite() {
        Favorite entity = new Favorite();

        entity.setUuid(UUID.randomUUID().toString()); //唯一ID

        entity.update();

        return entity;
    }
	
	private Dao<Favorite, Integer> fetchRequestFavorite()
            throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
        Dao<Favorite, Integer> dao = helper.getDao(Favorite.class);

        return dao;
    }
	
	public List<Favorite> getFavorites() {
        List<Favorite> results = null;
        try {
            Dao<Favorite, Integer> dao = fetchRequestFavorite();
            QueryBuilder<Favorite, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("sort", true);
            PreparedQuery<Favorite> preparedQuery = queryBuilder.prepare();
            results = dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }
	
	private Integer getSortNumberOfFavorites() {
        Integer numberOfSort = 0;
        try {
            Dao<Favorite, Integer> dao = fetchRequestFavorite();
            QueryBuilder<Favorite, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("sort", true);
            PreparedQuery<Favorite> preparedQuery = queryBuilder.prepare();
            List<Favorite> results = dao.query(preparedQuery);

            // Only the count is used: three stored favorites give 3, and a failed query leaves 0.
            numberOfSort = results.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return numberOfSort;
    }
}
