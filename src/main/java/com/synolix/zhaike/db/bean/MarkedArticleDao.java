package com.synolix.zhaike.db.bean;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏的文章：与缓存的文章同样的列，存于自己的表
 */
@DatabaseTable
public class MarkedArticleDao extends ArticleDao {
}
