/*
 * Defines the local SQLite database for the app: its file name, its version, and the seven tables
 * user, password, shopcart, address, bankcard, bookinfo and phoneinfo. onCreate builds every table
 * on a fresh install. onUpgrade runs each step whose threshold is above the stored version, and it
 * reuses the same user and shopcart statements so that rebuilt tables match fresh ones.
 */
package com.garvaza.yihao.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "data.db";// 数据库名称
	private static final int VERSION = 11;// 数据库版本号
	
	/**
	 * The user and shopcart statements are kept as fields because onUpgrade drops and rebuilds
	 * these two tables with exactly the statement onCreate uses.
	 */
	private String user = "create table user(id integer primary key autoincrement,SignID varchar(20),PhoneNo varchar(50),"
			+ "Password varchar(200),logintime varchar(20),isLoginOut int)";//用户表
	private String shopcart = "create table shopcart(id integer primary key autoincrement,ident_store int,"
			+ "ident_goods int,ident_specs int,ident_suppor int,ident_kind int,ident_category int,"
			+ "ident_classes int,position int,carttype int,theme varchar(20),suppor_name varchar(20),"
			+ "store_name varchar(40),ident_owner int,price varchar(50),count int,discount varchar(5))";//购物车表

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(user);
		
		//密码表
		db.execSQL("create table password(id integer primary key autoincrement,"
				+ "SignID varchar(20),isGesture int,PwdG varchar(20),errortime int)");
		
		//购物车表
		db.execSQL(shopcart);
		
		//地址表
		db.execSQL("create table address(ident int,ident_owner int,UserName varchar(20),UserPhone varchar(20),"
				+ "ProviceIndex int,CityIndex int,AreaIndex int,ProviceName varchar(20),CityName varchar(20),AreaName varchar(20),"
				+ "Address varchar(30),Latitude varchar(10),Longitude varchar(10))");
		
		//银行卡表
		db.execSQL("create table bankcard(ident_owner int,UserName varchar(20),CardNumber varchar(20),"
				+ "CardType int,AlipayCard varchar(50),AlipayName varchar(20))");
		
		//临时联系人信息表
		db.execSQL("create table bookinfo(ident_owner int,UserName varchar(20),UserPhone varchar(20),"
				+ "Gender int,Remark varchar(30))");
		
         //关注信息表
		db.execSQL("create table phoneinfo(ident_owner int,UserID int,UserPhone varchar(20),"
				+ "JoinTime varchar(20))");		
	}

	/**
	 * Steps are cumulative, not exclusive. Upgrading from version 7 skips the first two steps,
	 * rebuilds shopcart at the <8 step, empties it at <9, and rebuilds it again at <10 and <11.
	 * Only user and shopcart are dropped, so only their rows are lost, and every other table keeps
	 * its data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//数据库有更新时
		if(oldVersion<3){
			db.execSQL("create table phoneinfo(ident_owner int,UserID int,UserPhone varchar(20),"
					+ "JoinTime varchar(20))");
		}
		
		if(oldVersion<6){
			db.execSQL("drop table user");		//删除原有表
			db.execSQL(user);
		}
		
		if(oldVersion<8){
			db.execSQL("drop table shopcart");		//删除原有表
			db.execSQL(shopcart);
		}
		
		if(oldVersion<9){
			db.execSQL("delete from shopcart");
		}
		
		if(oldVersion<10){
			db.execSQL("drop table shopcart");		//删除原有表
			db.execSQL(shopcart);
		}
		
		if(oldVersion<11){
			db.execSQL("drop table shopcart");		//删除原有表
			db.execSQL(shopcart);
		}
	}
}
