/*
 * Holds one flat record that combines ident numbers, store details, goods and specification text
 * and exchange terms, with a success flag and error text at the start and end of the field list.
 * Fields use lower_snake names, and the accessors follow them, e.g. getStore_loc1. Each setter
 * assigns through this. because its parameter has the same name as the field. Prices are kept as
 * text in exchange_goods_prices while exchange_amount is an int, so any numeric use needs parsing
 * first.
 */
package com.garvaza.yihao.model;

public class RanderModel
{
	private boolean success;
	/**
	 * The ident values are ints defaulting to 0, so a record whose ids were never set reports 0
	 * for each of them.
	 */
	private int ident;
	private int ident_kind;
	private int ident_classes;
	private int ident_store;
	private int ident_goods;
	private String store_face;
	private String store_merchant;
	private String store_range;
	/**
	 * store_freight and store_discount are doubles with no range check; the default 0.0 cannot be
	 * told apart from an explicit zero.
	 */
	private double store_freight;
	private double store_discount;
	private String store_person;
	/**
	 * Four location parts and store_locate are stored separately; no combined address is built
	 * from them here.
	 */
	private String store_loc1;
	private String store_loc2;
	private String store_loc3;
	private String store_loc4;
	private String store_locate;
	private String store_photo;
	private String store_refund_disagree;

	/**
	 * Goods and specification fields are plain text and stay null until set; specs_color is a
	 * string, not a parsed color value.
	 */
	private String goods_theme;
	private String goods_feature;
	private String goods_photo;
	private String specs_name;
	private String specs_color;
	private String specs_photo;
	private String specs_remark;
	/**
	 * exchange_goods_prices is text while exchange_amount is an int, so a price such as "12.50"
	 * has to be parsed before it can be multiplied by an amount like 3 to give 37.50.
	 */
	private String exchange_goods_prices;
	private int exchange_amount;
	private String exchange_remark;
	/**
	 * Both validity fields are strings, so this class does no date parsing or comparison; a caller
	 * must convert them before ordering or checking expiry.
	 */
	private String exchange_valid_day;
	private String exchange_valid_until;
	
	private String exchange_qrcode_reader;
	
	private String error;

	public int getIdent()
	{
		return ident;
	}

	/**
	 * The parameter shares the field's name, so this.ident is required; a bare ident = ident would
	 * only reassign the parameter and leave the field at 0.
	 */
	public void setIdent(int ident)
	{
		this.ident = ident;
	}

	public int getIdent_kind()
	{
		return ident_kind;
	}

	public void setIdent_kind(int ident_kind)
	{
		this.ident_kind = ident_kind;
	}

	public int getIdent_classes()
	{
		return ident_classes;
	}

	public void setIdent_classes(int ident_classes)
	{
		this.ident_classes = ident_classes;
	}

	public int getIdent_store()
	{
		return ident_store;
	}

	public void setIdent_store(int ident_store)
	{
		this.ident_store = ident_store;
	}

	public int getIdent_goods()
	{
		return ident_goods;
	}

	public void setIdent_goods(int ident_goods)
	{
		this.ident_goods = ident_goods;
	}

	public String getStore_face()
	{
		return store_face;
	}

	public void setStore_face(String store_face)
	{
		this.store_face = store_face;
	}

	public String getStore_merchant()
	{
		return store_merchant;
	}

	public void setStore_merchant(String store_merchant)
	{
		this.store_merchant = store_merchant;
	}

	public String getStore_range()
	{
		return store_range;
	}

	public void setStore_range(String store_range)
	{
		this.store_range = store_range;
	}

	public double getStore_freight()
	{
		return store_freight;
	}

	public void setStore_freight(double store_freight)
	{
		this.store_freight = store_freight;
	}

	public double getStore_discount()
	{
		return store_discount;
	}

	public void setStore_discount(double store_discount)
	{
		this.store_discount = store_discount;
	}

	public String getStore_person()
	{
		return store_person;
	}

	public void setStore_person(String store_person)
	{
		this.store_person = store_person;
	}

	public String getStore_loc1()
	{
		return store_loc1;
	}

	public void setStore_loc1(String store_loc1)
	{
		this.store_loc1 = store_loc1;
	}

	public String getStore_loc2()
	{
		return store_loc2;
	}

	public void setStore_loc2(String store_loc2)
	{
		this.store_loc2 = store_loc2;
	}

	public String getStore_loc3()
	{
		return store_loc3;
	}

	public void setStore_loc3(String store_loc3)
	{
		this.store_loc3 = store_loc3;
	}

	public String getStore_loc4()
	{
		return store_loc4;
	}

	public void setStore_loc4(String store_loc4)
	{
		this.store_loc4 = store_loc4;
	}

	public String getStore_locate()
	{
		return store_locate;
	}

	public void setStore_locate(String store_locate)
	{
		this.store_locate = store_locate;
	}

	public String getStore_photo()
	{
		return store_photo;
	}

	public void setStore_photo(String store_photo)
	{
		this.store_photo = store_photo;
	}

	public String getStore_refund_disagree()
	{
		return store_refund_disagree;
	}

	public void setStore_refund_disagree(String store_refund_disagree)
	{
		this.store_refund_disagree = store_refund_disagree;
	}

	public String getGoods_theme()
	{
		return goods_theme;
	}

	public void setGoods_theme(String goods_theme)
	{
		this.goods_theme = goods_theme;
	}

	public String getGoods_feature()
	{
		return goods_feature;
	}

	public void setGoods_feature(String goods_feature)
	{
		this.goods_feature = goods_feature;
	}

	public String getGoods_photo()
	{
		return goods_photo;
	}

	public void setGoods_photo(String goods_photo)
	{
		this.goods_photo = goods_photo;
	}

	public String getSpecs_name()
	{
		return specs_name;
	}

	public void setSpecs_name(String specs_name)
	{
		this.specs_name = specs_name;
	}

	public String getSpecs_color()
	{
		return specs_color;
	}

	public void setSpecs_color(String specs_color)
	{
		this.specs_color = specs_color;
	}

	public String getSpecs_photo()
	{
		return specs_photo;
	}

	public void setSpecs_photo(String specs_photo)
	{
		this.specs_photo = specs_photo;
	}

	public String getSpecs_remark()
	{
		return specs_remark;
	}

	public void setSpecs_remark(String specs_remark)
	{
		this.specs_remark = specs_remark;
	}

	public String getExchange_goods_prices()
	{
		return exchange_goods_prices;
	}

	public void setExchange_goods_prices(String exchange_goods_prices)
	{
		this.exchange_goods_prices = exchange_goods_prices;
	}

	public int getExchange_amount()
	{
		return exchange_amount;
	}

	/**
	 * Accepts any int, including negatives, since nothing checks it.
	 */
	public void setExchange_amount(int exchange_amount)
	{
		this.exchange_amount = exchange_amount;
	}

	public String getExchange_remark()
	{
		return exchange_remark;
	}

	public void setExchange_remark(String exchange_remark)
	{
		this.exchange_remark = exchange_remark;
	}

	public String getExchange_valid_day()
	{
		return exchange_valid_day;
	}

	public void setExchange_valid_day(String exchange_valid_day)
	{
		this.exchange_valid_day = exchange_valid_day;
	}

	public String getExchange_valid_until()
	{
		return exchange_valid_until;
	}

	public void setExchange_valid_until(String exchange_valid_until)
	{
		this.exchange_valid_until = exchange_valid_until;
	}

	public String getExchange_qrcode_reader()
	{
		return exchange_qrcode_reader;
	}

	public void setExchange_qrcode_reader(String exchange_qrcode_reader)
	{
		this.exchange_qrcode_reader = exchange_qrcode_reader;
	}

}
