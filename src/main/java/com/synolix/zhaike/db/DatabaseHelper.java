/*
 * Opens the app's single SQLite database through OrmLite, declares fourteen entity classes as its
 * tables, and hands out one cached RuntimeExceptionDao per entity. Android's open-helper machinery
 * calls onCreate when the database file is first opened and onUpgrade when the stored version
 * differs from DB_VERSION. onUpgrade drops every table and then reuses onCreate, so both methods
 * must list the same entity classes. Callers build a helper with a Context and then call the
 * getters. Each getter fills its field on first use and returns that same object afterwards, so
 * caching is per helper instance and is not shared between instances.
 */
package com.synolix.zhaike.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synolix.zhaike.db.bean.ArticleDao;
import com.synolix.zhaike.db.bean.ArticleIdDao;
import com.synolix.zhaike.db.bean.CategoryArticleIdDao;
import com.synolix.zhaike.db.bean.CategoryDao;
import com.synolix.zhaike.db.bean.InfoCategoryDao;
import com.synolix.zhaike.db.bean.MarkedArticleDao;
import com.synolix.zhaike.db.bean.NoticeDao;
import com.synolix.zhaike.db.bean.RecommenditionArticleIdDao;
import com.synolix.zhaike.db.bean.ReplyDao;
import com.synolix.zhaike.db.bean.SubscibeDao;
import com.synolix.zhaike.db.bean.SysInfoDao;
import com.synolix.zhaike.db.bean.TagArticleIdDao;
import com.synolix.zhaike.db.bean.TechArticleDao;
import com.synolix.zhaike.db.bean.WebsiteDao;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DB_NAME = "zhaike.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DB_VERSION = 7;
	
	/**
	 * Each DAO field starts null and is filled only by its getter, so a field is non-null only
	 * after that getter has run once on this instance. Dropping and recreating tables in onUpgrade
	 * does not clear these fields.
	 */
	private RuntimeExceptionDao<MarkedArticleDao, Integer> mMarkedArticleDao = null;
	private RuntimeExceptionDao<SubscibeDao, Integer> mSubscibeDao = null;
	private RuntimeExceptionDao<ArticleIdDao, Integer> mArticleIdDao = null;
	private RuntimeExceptionDao<ArticleDao, Integer> mArticleDao = null;
	/**
	 * Unlike the other DAO fields this one is protected, so a subclass can read or assign it
	 * directly. getTechArticleDao returns whatever non-null value is already present without
	 * building a new one.
	 */
	protected RuntimeExceptionDao<TechArticleDao, Integer> mTechArticleDao = null;
	private RuntimeExceptionDao<InfoCategoryDao, Integer> mInfoCategoryDao = null;
	private RuntimeExceptionDao<NoticeDao, Integer> mNoticeDao = null;
	private RuntimeExceptionDao<CategoryDao, Integer> mCategoryDao = null;
	private RuntimeExceptionDao<WebsiteDao, Integer> mWebsiteDao = null;
	private RuntimeExceptionDao<ReplyDao, Integer> mReplyDao = null;
	private RuntimeExceptionDao<SysInfoDao, Integer> mSysInfoDao = null;
	private RuntimeExceptionDao<CategoryArticleIdDao, Integer> mCategoryArticleIdDao = null;
	private RuntimeExceptionDao<RecommenditionArticleIdDao, Integer> mRecommenditionArticleIdDao = null;
	private RuntimeExceptionDao<TagArticleIdDao, Integer> mTagArticleIdDao = null;
	
	/**
	 * The null argument selects the default cursor factory. The constructor does not open the
	 * file. onCreate or onUpgrade runs later, on the first open, after the version stored in the
	 * file is compared with DB_VERSION.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// createTable, unlike createTableIfNotExists, fails with SQLException when the table
		// already exists, and any failure skips the remaining creations. The catch logs it and
		// rethrows it unchecked because this override cannot declare SQLException, so the database
		// open itself fails.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, CategoryDao.class);
			TableUtils.createTable(connectionSource, WebsiteDao.class);
			TableUtils.createTable(connectionSource, MarkedArticleDao.class);
			TableUtils.createTable(connectionSource, RecommenditionArticleIdDao.class);
			TableUtils.createTable(connectionSource, CategoryArticleIdDao.class);
			TableUtils.createTable(connectionSource, SubscibeDao.class);
			TableUtils.createTable(connectionSource, ArticleIdDao.class);
			TableUtils.createTable(connectionSource, ArticleDao.class);
			TableUtils.createTable(connectionSource, TechArticleDao.class);
			TableUtils.createTable(connectionSource, InfoCategoryDao.class);
			TableUtils.createTable(connectionSource, NoticeDao.class);
			TableUtils.createTable(connectionSource, ReplyDao.class);
			TableUtils.createTable(connectionSource, SysInfoDao.class);
			TableUtils.createTable(connectionSource, TagArticleIdDao.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Any version change drops all fourteen tables and rebuilds them. Every stored row is lost, and
	 * oldVersion and newVersion are not consulted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag tells OrmLite to ignore errors, so a table that is absent from the
			// current file does not stop the remaining tables from being dropped.
			TableUtils.dropTable(connectionSource, CategoryDao.class, true);
			TableUtils.dropTable(connectionSource, WebsiteDao.class, true);
			TableUtils.dropTable(connectionSource, MarkedArticleDao.class, true);
			TableUtils.dropTable(connectionSource, RecommenditionArticleIdDao.class, true);
			TableUtils.dropTable(connectionSource, CategoryArticleIdDao.class, true);
			TableUtils.dropTable(connectionSource, SubscibeDao.class, true);
			TableUtils.dropTable(connectionSource, ArticleIdDao.class, true);
			TableUtils.dropTable(connectionSource, ArticleDao.class, true);
			TableUtils.dropTable(connectionSource, TechArticleDao.class, true);
			TableUtils.dropTable(connectionSource, InfoCategoryDao.class, true);
			TableUtils.dropTable(connectionSource, NoticeDao.class, true);
			TableUtils.dropTable(connectionSource, ReplyDao.class, true);
			TableUtils.dropTable(connectionSource, SysInfoDao.class, true);
			TableUtils.dropTable(connectionSource, TagArticleIdDao.class, true);
			// Recreation goes through onCreate so that table creation is listed in one place. A
			// new entity has to be added to both lists: if it appears only in onCreate and its
			// table already exists in the file, that table survives the drops above and
			// createTable then throws on it.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
	 * for the NoticeDao class. It will create it or just give the cached
	 * value. RuntimeExceptionDao only throws RuntimeExceptions.
	 */
	public RuntimeExceptionDao<NoticeDao, Integer> getNoticeDao() {
		if (mNoticeDao == null) {
			mNoticeDao = getRuntimeExceptionDao(NoticeDao.class);
		}
		return mNoticeDao;
	}
	
	/**
	 * Same lazy pattern as getNoticeDao. The first call asks the base helper for the DAO bound to
	 * this entity class and stores it, and later calls return the stored object.
	 */
	public RuntimeExceptionDao<MarkedArticleDao, Integer> getMarkedArticleDao() {
		if (mMarkedArticleDao == null) {
			mMarkedArticleDao = getRuntimeExceptionDao(MarkedArticleDao.class);
		}
		return mMarkedArticleDao;
	}
	
	public RuntimeExceptionDao<ArticleIdDao, Integer> getArticleIdDao() {
		if (mArticleIdDao == null) {
			mArticleIdDao = getRuntimeExceptionDao(ArticleIdDao.class);
		}
		return mArticleIdDao;
	}

	public RuntimeExceptionDao<SubscibeDao, Integer> getSubscibeDao() {
		if (mSubscibeDao == null) {
			mSubscibeDao = getRuntimeExceptionDao(SubscibeDao.class);
		}
		return mSubscibeDao;
	}
	
	public RuntimeExceptionDao<ArticleDao, Integer> getArticleDao() {
		if (mArticleDao == null) {
			mArticleDao = getRuntimeExceptionDao(ArticleDao.class);
		}
		return mArticleDao;
	}
	
	public RuntimeExceptionDao<TechArticleDao, Integer> getTechArticleDao() {
		// If a subclass has already assigned the protected field, this branch is skipped and that
		// object is returned as it is.
		if (mTechArticleDao == null) {
			mTechArticleDao = getRuntimeExceptionDao(TechArticleDao.class);
		}
		return mTechArticleDao;
	}
	
	public RuntimeExceptionDao<InfoCategoryDao, Integer> getInfoCategoryDao() {
		if (mInfoCategoryDao == null) {
			mInfoCategoryDao = getRuntimeExceptionDao(InfoCategoryDao.class);
		}
		return mInfoCategoryDao;
	}
	
	public RuntimeExceptionDao<CategoryDao, Integer> getCategoryDao() {
		if (mCategoryDao == null) {
			mCategoryDao = getRuntimeExceptionDao(CategoryDao.class);
		}
		return mCategoryDao;
	}
	
	public RuntimeExceptionDao<WebsiteDao, Integer> getWebsiteDao() {
		if (mWebsiteDao == null) {
			mWebsiteDao = getRuntimeExceptionDao(WebsiteDao.class);
		}
		return mWebsiteDao;
	}
	
	public RuntimeExceptionDao<ReplyDao, Integer> getReplyDao() {
		if (mReplyDao == null) {
			mReplyDao = getRuntimeExceptionDao(ReplyDao.class);
		}
		return mReplyDao;
	}
	
	public RuntimeExceptionDao<SysInfoDao, Integer> getSysInfoDao() {
		if (mSysInfoDao == null) {
			mSysInfoDao = getRuntimeExceptionDao(SysInfoDao.class);
		}
		return mSysInfoDao;
	}
	
	public RuntimeExceptionDao<CategoryArticleIdDao, Integer> getCategoryArticleIdDao() {
		if (mCategoryArticleIdDao == null) {
			mCategoryArticleIdDao = getRuntimeExceptionDao(CategoryArticleIdDao.class);
		}
		return mCategoryArticleIdDao;
	}
	
	public RuntimeExceptionDao<RecommenditionArticleIdDao, Integer> getRecommenditionArticleIdDao() {
		if (mRecommenditionArticleIdDao == null) {
			mRecommenditionArticleIdDao = getRuntimeExceptionDao(RecommenditionArticleIdDao.class);
		}
		return mRecommenditionArticleIdDao;
	}
	
	public RuntimeExceptionDao<TagArticleIdDao, Integer> getTagArticleIdDao() {
		if (mTagArticleIdDao == null) {
			mTagArticleIdDao = getRuntimeExceptionDao(TagArticleIdDao.class);
		}
		return mTagArticleIdDao;
	}
	
}
