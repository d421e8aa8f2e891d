/*
 * Maps ReviewDetail entities to the REVIEW_DETAIL table through greenDAO, with eight columns from
 * id to the two helpful counts. Property ordinals, the CREATE TABLE list, bindValues and
 * readEntity share one order, with bind index k+1 for ordinal k. The DAO holds the session and
 * hands it to each entity in attachEntity. That lets a loaded ReviewDetail reach RatingDetailDao
 * and resolve its rating lazily through RATING_DETAIL_ID.
 */
package com.braritra.ciyam.models.marks;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * DAO for table REVIEW_DETAIL.
 */
public class ReviewDetailDao extends AbstractDao<ReviewDetail, Long> {

    /**
     * The same name is written out again in createTable and dropTable.
     */
    public static final String TABLENAME = "REVIEW_DETAIL";

    /** Properties of entity ReviewDetail, for QueryBuilder and for column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MarkId = new Property(1, Long.class, "markId", false, "MARK_ID");
        /**
         * RATING_DETAIL_ID holds the id of a RATING_DETAIL row that ReviewDetail.getRatingDetail
         * loads. It is a plain INTEGER with no foreign key, so a dangling id is only noticed when
         * the load finds nothing.
         */
        public final static Property RatingDetailId = new Property(2, Long.class, "ratingDetailId", false, "RATING_DETAIL_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property SubmittedDate = new Property(4, String.class, "submittedDate", false, "SUBMITTED_DATE");
        public final static Property ReviewText = new Property(5, String.class, "reviewText", false, "REVIEW_TEXT");
        /**
         * The helpful counts are Integers in INTEGER columns, bound as long and read back with
         * getInt.
         */
        public final static Property HelpfulCount = new Property(6, Integer.class, "helpfulCount", false, "HELPFUL_COUNT");
        public final static Property NotHelpfulCount = new Property(7, Integer.class, "notHelpfulCount", false, "NOT_HELPFUL_COUNT");
    }

    /**
     * Kept so attachEntity can give the session to each ReviewDetail, which needs it to resolve
     * its RatingDetail.
     */
    private DaoSession daoSession;

    public ReviewDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is inserted only when ifNotExists is true; otherwise creating an existing
        // table fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns the id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"REVIEW_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"MARK_ID\" INTEGER," + // 1: markId
                "\"RATING_DETAIL_ID\" INTEGER," + // 2: ratingDetailId
                "\"USER_NAME\" TEXT," + // 3: userName
                "\"SUBMITTED_DATE\" TEXT," + // 4: submittedDate
                "\"REVIEW_TEXT\" TEXT," + // 5: reviewText
                "\"HELPFUL_COUNT\" INTEGER," + // 6: helpfulCount
                "\"NOT_HELPFUL_COUNT\" INTEGER);"); // 7: notHelpfulCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the drop is skipped silently for a missing table; without it the call
        // errors.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REVIEW_DETAIL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ReviewDetail entity) {
        // Bind indexes are the ordinal plus one: id 1, markId 2, ratingDetailId 3 and so on up to
        // notHelpfulCount 8. A null field is left unbound and stored as NULL.
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        Long markId = entity.getMarkId();
        if (markId != null) stmt.bindLong(2, markId);
        Long ratingDetailId = entity.getRatingDetailId();
        // A null ratingDetailId is stored as NULL, and getRatingDetail on the reloaded entity then
        // has no id to resolve.
        if (ratingDetailId != null) stmt.bindLong(3, ratingDetailId);
        String userName = entity.getUserName();
        if (userName != null) stmt.bindString(4, userName);
        String submittedDate = entity.getSubmittedDate();
        if (submittedDate != null) stmt.bindString(5, submittedDate);
        String reviewText = entity.getReviewText();
        if (reviewText != null) stmt.bindString(6, reviewText);
        Integer helpfulCount = entity.getHelpfulCount();
        // Counts are widened from Integer to long for binding; a null count stays NULL rather than
        // 0.
        if (helpfulCount != null) stmt.bindLong(7, helpfulCount);
        Integer notHelpfulCount = entity.getNotHelpfulCount();
        if (notHelpfulCount != null) stmt.bindLong(8, notHelpfulCount);
    }

    @Override
    protected void attachEntity(ReviewDetail entity) {
        // The base handling runs first, then the session is set so getRatingDetail can load on
        // first access.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected ReviewDetail readEntity(Cursor cursor, int offset) {
        // Each cell is checked with isNull first, so NULL columns become null fields; the
        // constructor leaves the cached RatingDetail empty.
        return new ReviewDetail( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // markId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ratingDetailId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // submittedDate
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // reviewText
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // helpfulCount
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // notHelpfulCount
        );
    }

    @Override
    protected void readEntity(Cursor cursor, ReviewDetail entity, int offset) {
        // Refills an existing ReviewDetail in place, overwriting every field. A new ratingDetailId
        // makes the next getRatingDetail call reload, because it no longer matches the resolved
        // key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMarkId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRatingDetailId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubmittedDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReviewText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHelpfulCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNotHelpfulCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(ReviewDetail entity, long rowId) {
        // The insert's row id becomes the entity's id and is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ReviewDetail entity) {
        // A null entity, or one not yet inserted, gives a null key.
        return entity != null ? entity.getId() : null;
    }

}
