/*
 * Holds the constants shared by the app's content provider and its callers: the authority, the
 * database file name, and, for each of three tables, its name, content URI, default sort order and
 * column names. Each table class implements BaseColumns, which adds the _id column, and has a
 * private constructor, so it serves only as a namespace.
 */
package net.cybelia.star.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LuckyColumn {
    private LuckyColumn() {
    }

    public static final String AUTHORITY = "net.cybelia.star.provider.LuckyProvider";

    public static final class Settings implements BaseColumns {
        private Settings() {
        }

        public static final String TABLE_NAME       = "settings";

        /**
         * Content URIs are built from AUTHORITY, so the provider must be registered under the same
         * string.
         */
        public static final Uri CONTENT_URI         = Uri.parse("content://" + AUTHORITY + "/settings");
        public static final String DEFAULT_SORT_ORDER   = "_id desc";

        public static final String KEY              = "key";
        public static final String VALUE            = "value";
    }

    /**
     * The article cache; TestFragment selects rows by PAGE together with CATEGORY_ID.
     */
    public static final class PsychologicalTest implements BaseColumns {
        private PsychologicalTest() {
        }

        public static final String TABLE_NAME       = "psychological_test";
        /**
         * The URI path segment "psychologicalTest" differs from TABLE_NAME, so URI matching must
         * use the path, not the table name.
         */
        public static final Uri CONTENT_URI         = Uri.parse("content://" + AUTHORITY + "/psychologicalTest");
        /**
         * Ascending add time keeps cached rows in insertion order within a page.
         */
        public static final String DEFAULT_SORT_ORDER   = "addTime asc";

        public static final String PAGE             = "page";
        public static final String TITLE            = "title";
        public static final String URL              = "url";
        public static final String ADD_TIME         = "addTime";
        public static final String CATEGORY_ID      = "category_id";
    }

    public static final class SearchHistory implements BaseColumns {
        private SearchHistory() {
        }

        public static final String TABLE_NAME       = "search_history";
        public static final Uri CONTENT_URI         = Uri.parse("content://" + AUTHORITY + "/search_history");
        public static final String DEFAULT_SORT_ORDER= "add_time desc";

        public static final String KEYWORDS         = "keywords";
        public static final String ADD_TIME         = "add_time";
    }

    /**
     * The provider's database file name, defined alongside the table contract.
     */
    public static final String DATABASE_NAME = "lucky.db";
}
