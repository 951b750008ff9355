package br.org.welmeno.nhs.common.persistence.dao;

import com.avaje.ebean.PagingList;

import java.util.List;

/**
 * Class to add an intermediary between the result of a paginated query and the user.
 *
 * @see PagingList
 */
public class EbeanPaginatedResult<T> implements PaginatedResult<T> {
	private PagingList<T> pagingList;

	public EbeanPaginatedResult(PagingList<T> paging) {
		pagingList = paging;
	}

	/**
	 * Page numbers are passed straight to the Ebean paging list, so they follow its numbering,
	 * which starts at 0.
	 */
	public List<T> getPage(int page) {
		return pagingList.getPage(page).getList();
	}

	public int getTotalPages() {
		return pagingList.getTotalPageCount();
	}

	public int getTotalRows() {
		return pagingList.getTotalRowCount();
	}

	/**
	 * Empty means the query matched no rows at all, not that a given page has no rows.
	 */
	public boolean isEmpty() {
		return getTotalRows() == 0;
	}

}
