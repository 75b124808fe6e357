/*
 * Holds the table name, column names and SQL strings for the diaries table. These are the full
 * create statement, a drop statement, the two column additions used by version upgrades, and an
 * insert of sample entries. DiaryOpenHelper runs the create and upgrade strings.
 */
package jp.co.veltator.mujinikki.db;

import android.provider.BaseColumns;

public final class DiaryContract {
    public DiaryContract(){
    }

    /**
     * Implementing BaseColumns supplies the _id name, which matches the autoincrement key declared
     * in CREATE_TABLE.
     */
    public static abstract class Diaries implements BaseColumns{
        public final static String TABLE_NAME = "diaries";
        public final static String COLUMN_DATE = "date";
        public final static String COLUMN_BODY = "body";
        public final static String COLUMN_PHOTO_PATH = "photo_path";
        public final static String COLUMN_CREATED_AT = "created_at";
        public final static String COLUMN_UPDATED_AT = "updated_at";
        public final static String COLUMN_ID_IN_API = "id_in_api";

        /**
         * Fresh tables get every column at once, including photo_path and id_in_api, which older
         * tables receive through the two ALTER statements below.
         */
        public static final String CREATE_TABLE      = "create table "
                + TABLE_NAME
                + " (_id integer primary key autoincrement, "
                + COLUMN_DATE +" integer, " + COLUMN_BODY +" text, "+ COLUMN_PHOTO_PATH + " text, "
                + COLUMN_CREATED_AT +" integer, " + COLUMN_UPDATED_AT + " integer, " + COLUMN_ID_IN_API + " integer default - 1)";

        public static final String DROP_TABLE = "drop table if exists " + TABLE_NAME;

        public static final String ADD_COLUMN_DB_VER2 = "alter table " + TABLE_NAME + " add " + COLUMN_PHOTO_PATH + " text";

        public static final String ADD_COLUMN_DB_VER3 = "alter table " + TABLE_NAME + " add " + COLUMN_ID_IN_API + " integer default -1";

        /**
         * Inserts five sample diaries in one multi-row statement. Values follow the column order
         * date, created_at, body, updated_at, photo_path, id_in_api, and each row has an empty
         * photo path and an id_in_api of -1. Each body sits inside single quotes, so a body
         * containing a quote would need escaping.
         */
        public static final String INIT_TABLE = "insert into " + TABLE_NAME + " ( " + COLUMN_DATE + ", " + COLUMN_CREATED_AT + ", " + COLUMN_BODY
                + ", " + COLUMN_UPDATED_AT + ", " + COLUMN_PHOTO_PATH + ", " + COLUMN_ID_IN_API + ") "

                + "values (1455807600000 , 1455807600000 , '" + "ゆうちゃんと映画を見に行った。" +
                "アクション映画は普段あんまり見ないけど今日のは良かったな♪今度レンタルでアクション映画のDVD"
                + "借りてこよう"+ "'" + ", " + "1455891538296" + ", " + "''" + ", " + "-1 ),"

                + "(1457708400000 , 1457708400000 , '" + "料理教室の体験に行った。今日はドーナツ作り！一緒に行ったリカが美味しいって言ってくれて安心した（笑）"
                + "家に持って帰ったら弟がすごく喜んでくれた！次の料理は和食みたいだけどちゃんとできるかなぁ。"
                + "'" + ", " + "1456761538296" + ", " + "''" + ", " + "-1 ),"

                + "(1457881200000 , 1457881200000 , '" + "せっかくの日曜日なのに何もしなかったなぁ。。。ゴロゴロゴロ"
                + "'" + ", " + "1457891538296" + ", " + "''" + ", " + "-1 ),"

                + "(1457967600000 , 1457967600000 , '" + "海辺までドライブした！景色がすごくキレイで、ちょっぴり感動しちゃったなぁ。"
                + "今度は山登りに行ってみたい！コンクリートジャングルで汚れた心を清めたい。"
                + "'" + ", " + "1458019293628" + ", " + "''" + ", " + "-1 ),"

                + "(1485788400000 , 1485788400000 , '" + "東京生活３❤️　\n" +
                "東京にはカフェがいっぱいありました♪カフェで食べたパンケーキがすっごい美味しかった❤️"
                + "'" + ", " + "1485788400000" + ", " + "''" + ", " + "-1 )";
    }
}
