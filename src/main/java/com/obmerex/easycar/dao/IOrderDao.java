/*
 * Declares the wash order calls. Each takes the application and a SearchParam holding the
 * request's fields, and returns a Response whose object is the payload: a list of Order, one
 * Order, an OrderItem, CarPhotos, or a String answer.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.CarPhotos;
import com.obmerex.easycar.mode.Order;
import com.obmerex.easycar.mode.OrderItem;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 洗车订单
 */
public interface IOrderDao {

	/**
	 * The rows sit in the Response's object field, beside its code and message.
	 */
	Response<List<Order>> queryOrderList(EpApplication app, SearchParam searchParam);

	Response<Order> queryOrderInfo(EpApplication app, SearchParam searchParam);

	Response<Order> handlerOrder(EpApplication app, SearchParam searchParam);

	Response<String> cancelOrder(EpApplication app, SearchParam searchParam);

	Response<String> isCompanyWashOrder(EpApplication app, SearchParam searchParam);

	Response<OrderItem> isFirstWashOrder(EpApplication app, SearchParam searchParam);

	Response<OrderItem> queryOrderItem(EpApplication app, SearchParam searchParam);

	Response<CarPhotos> queryCarPhotos(EpApplication app, SearchParam searchParam);

	Response<String> vipCodeCheck(EpApplication app, SearchParam searchParam);
}
