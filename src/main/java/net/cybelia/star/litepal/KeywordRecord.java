/*
 * Stores one dream-interpretation search keyword as a LitePal table row, with creation and update
 * times kept in seconds. LitePal uses the empty constructor when it builds rows read back from the
 * table.
 */
package net.cybelia.star.litepal;


import org.litepal.crud.LitePalSupport;

/**
 * 解梦搜索记录
 */
public class KeywordRecord extends LitePalSupport {

	// LitePal 行 id
	private long id;

	private String keyword;

	// 秒
	private long createdAt;

	// 秒
	private long updatedAt;

	public KeywordRecord() {
	}

	public KeywordRecord(String keyword, long createdAt, long updatedAt) {
		this.keyword = keyword;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
	}

	public long getId() {
		return id;
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public String toString() {
		return "KeywordRecord [id=" + id + ", keyword=" + keyword + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + "]";
	}

}
