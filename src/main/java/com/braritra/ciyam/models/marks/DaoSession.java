/*
 * Opens a greenDAO session over the marks database that owns one DAO for each of the twelve entity
 * types. The constructor takes each DAO's configuration from the map DaoMaster filled, clones it
 * and gives the clone an identity scope of the requested type. It then builds each DAO on that
 * clone with this session and registers it against its entity class. Callers reach the DAOs
 * through the getters, and clear() empties every identity cache kept by this session.
 */
package com.braritra.ciyam.models.marks;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations, each holding the identity scope its DAO caches
     * entities in.
     */
    private final DaoConfig metadataDaoConfig;
    private final DaoConfig markDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig facilityDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig categoryMarkDaoConfig;
    private final DaoConfig facilityMarkDaoConfig;
    private final DaoConfig ratingSummaryDaoConfig;
    private final DaoConfig ratingDetailDaoConfig;
    private final DaoConfig reviewDetailDaoConfig;
    private final DaoConfig dbMetadataDaoConfig;
    private final DaoConfig bookmarkMarkDaoConfig;

    /**
     * Built once in the constructor and shared by every caller of this session.
     */
    private final MetadataDao metadataDao;
    private final MarkDao markDao;
    private final CategoryDao categoryDao;
    private final FacilityDao facilityDao;
    private final TagDao tagDao;
    private final CategoryMarkDao categoryMarkDao;
    private final FacilityMarkDao facilityMarkDao;
    private final RatingSummaryDao ratingSummaryDao;
    private final RatingDetailDao ratingDetailDao;
    private final ReviewDetailDao reviewDetailDao;
    private final DbMetadataDao dbMetadataDao;
    private final BookmarkMarkDao bookmarkMarkDao;

    /**
     * type is applied to every DAO alike, and daoConfigMap is read but not changed, because only
     * clones are modified.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A class missing from daoConfigMap makes get return null and the constructor fail, so
        // every DAO used here must be registered in DaoMaster.
        metadataDaoConfig = daoConfigMap.get(MetadataDao.class).clone();
        // Cloning first means initIdentityScope changes only this session's copy, so sessions
        // don't share cached entities.
        metadataDaoConfig.initIdentityScope(type);

        markDaoConfig = daoConfigMap.get(MarkDao.class).clone();
        markDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        facilityDaoConfig = daoConfigMap.get(FacilityDao.class).clone();
        facilityDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        categoryMarkDaoConfig = daoConfigMap.get(CategoryMarkDao.class).clone();
        categoryMarkDaoConfig.initIdentityScope(type);

        facilityMarkDaoConfig = daoConfigMap.get(FacilityMarkDao.class).clone();
        facilityMarkDaoConfig.initIdentityScope(type);

        ratingSummaryDaoConfig = daoConfigMap.get(RatingSummaryDao.class).clone();
        ratingSummaryDaoConfig.initIdentityScope(type);

        ratingDetailDaoConfig = daoConfigMap.get(RatingDetailDao.class).clone();
        ratingDetailDaoConfig.initIdentityScope(type);

        reviewDetailDaoConfig = daoConfigMap.get(ReviewDetailDao.class).clone();
        reviewDetailDaoConfig.initIdentityScope(type);

        // All twelve pairs follow the same clone-then-scope steps, and their order doesn't matter
        // because none reads another's configuration.
        dbMetadataDaoConfig = daoConfigMap.get(DbMetadataDao.class).clone();
        dbMetadataDaoConfig.initIdentityScope(type);

        bookmarkMarkDaoConfig = daoConfigMap.get(BookmarkMarkDao.class).clone();
        bookmarkMarkDaoConfig.initIdentityScope(type);

        // Each DAO is built on its own cloned configuration, so its cache is the scope set up
        // above, and it receives this session, which entities with relations use to reach other
        // DAOs.
        metadataDao = new MetadataDao(metadataDaoConfig, this);
        markDao = new MarkDao(markDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        facilityDao = new FacilityDao(facilityDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        categoryMarkDao = new CategoryMarkDao(categoryMarkDaoConfig, this);
        facilityMarkDao = new FacilityMarkDao(facilityMarkDaoConfig, this);
        ratingSummaryDao = new RatingSummaryDao(ratingSummaryDaoConfig, this);
        ratingDetailDao = new RatingDetailDao(ratingDetailDaoConfig, this);
        reviewDetailDao = new ReviewDetailDao(reviewDetailDaoConfig, this);
        dbMetadataDao = new DbMetadataDao(dbMetadataDaoConfig, this);
        bookmarkMarkDao = new BookmarkMarkDao(bookmarkMarkDaoConfig, this);

        // Registering by entity class lets the base session's generic insert, load, update and
        // delete calls find the right DAO for an entity.
        registerDao(Metadata.class, metadataDao);
        registerDao(Mark.class, markDao);
        registerDao(Category.class, categoryDao);
        registerDao(Facility.class, facilityDao);
        registerDao(Tag.class, tagDao);
        registerDao(CategoryMark.class, categoryMarkDao);
        registerDao(FacilityMark.class, facilityMarkDao);
        registerDao(RatingSummary.class, ratingSummaryDao);
        registerDao(RatingDetail.class, ratingDetailDao);
        registerDao(ReviewDetail.class, reviewDetailDao);
        registerDao(DbMetadata.class, dbMetadataDao);
        registerDao(BookmarkMark.class, bookmarkMarkDao);
    }
    
    /**
     * Empties each cache so later loads read fresh rows from the database; entities already handed
     * out stay in memory but are no longer returned for their keys.
     */
    public void clear() {
        metadataDaoConfig.getIdentityScope().clear();
        markDaoConfig.getIdentityScope().clear();
        categoryDaoConfig.getIdentityScope().clear();
        facilityDaoConfig.getIdentityScope().clear();
        tagDaoConfig.getIdentityScope().clear();
        categoryMarkDaoConfig.getIdentityScope().clear();
        facilityMarkDaoConfig.getIdentityScope().clear();
        ratingSummaryDaoConfig.getIdentityScope().clear();
        ratingDetailDaoConfig.getIdentityScope().clear();
        reviewDetailDaoConfig.getIdentityScope().clear();
        dbMetadataDaoConfig.getIdentityScope().clear();
        bookmarkMarkDaoConfig.getIdentityScope().clear();
    }

    /**
     * The getters return the same DAO instances on every call.
     */
    public MetadataDao getMetadataDao() {
        return metadataDao;
    }

    public MarkDao getMarkDao() {
        return markDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public FacilityDao getFacilityDao() {
        return facilityDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public CategoryMarkDao getCategoryMarkDao() {
        return categoryMarkDao;
    }

    public FacilityMarkDao getFacilityMarkDao() {
        return facilityMarkDao;
    }

    public RatingSummaryDao getRatingSummaryDao() {
        return ratingSummaryDao;
    }

    public RatingDetailDao getRatingDetailDao() {
        return ratingDetailDao;
    }

    public ReviewDetailDao getReviewDetailDao() {
        return reviewDetailDao;
    }

    public DbMetadataDao getDbMetadataDao() {
        return dbMetadataDao;
    }

    public BookmarkMarkDao getBookmarkMarkDao() {
        return bookmarkMarkDao;
    }

}
