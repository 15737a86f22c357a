package com.norbevia.spec.queryEvent.castor;

import com.norbevia.spec.queryEvent.castor.types.OrderEnum;
import com.norbevia.spec.queryEvent.castor.types.SubSortEnum;

/**
 * The sort of the details of each event.
 */
public class SubSort
{
	/** The item sorted on */
	private SubSortEnum _sortItem;

	/** The order */
	private OrderEnum _order;

	/**
	 * Sort item and order stay null until set, so callers must handle a SubSort naming neither.
	 */
	public SubSort()
	{
		super();
	}

	/**
	 * @return the item sorted on
	 */
	public SubSortEnum getSortItem()
	{
		return this._sortItem;
	}

	/**
	 * @param sortItem the item sorted on
	 */
	public void setSortItem(final SubSortEnum sortItem)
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
