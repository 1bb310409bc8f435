package com.cynetix.vb.data;

/**
 * Account 정보에 대한 Data
 */
public class AccountInfo {
	/**
	 * Plain holder filled from the account table; any field may be null.
	 */
	public String userid;		//사용자ID
	public String username;		//사용자명(Display Name)
	public String sns_type;		//SNS 유형
	public String token;		//Token 값
	public String secret;		//Secret Key 값
	public String sharing;		//공유유무 (공유버튼유지 ON, OFF)
}
