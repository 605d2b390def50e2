/*
 * Sample arguments for a quick-pay collection, kept as public non-final static fields so callers
 * can overwrite any of them before building a request.
 */
package com.lorlatec.contants;

/**
 * @Description 快捷收款默认参数
 */
public class QuickPayConstants {
	
	//快捷收款
	public static String bankCardType 	= "00";				//账户类型
	public static String bizUserId    	= "98BSF1FI67TOG";	//收款方用户在交易平台的标识
	public static String bankCardNo   	= "6200000000000000";//银行卡号  
	public static String idType       	= "0";				//证件类型
	public static String idNo        	= "000000000000000000"; //证件号码
	public static String accountName  	= "张三";
	public static String phoneNumber  	= "13000000000";	//收款手机号码
	public static String payType     	= "VSP_QUICK_PAY";  //支付类型
	/**
	 * Starts empty and nothing in this class fills it, so a caller has to set the received code
	 * before it is sent.
	 */
	public static String trade_smscode 	= "";				//短信验证码
	public static String reqsn 			= "qf2000018";		//订单号
	public static String agreementNo	= "18BSKJZFILCE8";	//协议号  
	public static String currency		= "CNY";			//币种
	public static String subject 		= "订单内容";			//订单内容
	public static String desc 			= "交易备注";			//交易备注
	public static String notifyUrl 		= "https://www.baidu.com/";//回调地址
}
