package com.norbevia.spec.queryEvent.castor;

import com.norbevia.spec.queryEvent.castor.types.OrderEnum;
import com.norbevia.spec.queryEvent.castor.types.SortEnum;

/**
 * The sort of a query event specification.
 */
public class Sort
{
	/** The item sorted on */
	private SortEnum _sortItem;

	/** The order */
	private OrderEnum _order;

	/**
	 * Sort item and order stay null until set, so callers must handle a Sort naming neither.
	 */
	public Sort()
	{
		super();
	}

	/**
	 * @return the item sorted on
	 */
	public SortEnum getSortItem()
	{
		return this._sortItem;
	}

	/**
	 * @param sortItem the item sorted on
	 */
	public void setSortItem(final SortEnum sortItem)
	{
		this._sortItem = sortItem;
	}

	/**
	 * @return the order
	 */
	public OrderEnum getOrder()
	{
		return this._order;
	}

	/**
	 * @param order the order
	 */
	public void setOrder(final OrderEnum order)
	{
		this._order = order;
	}
}
