/*
 * Groups the constants used for voice types, broadcast actions, update states and network types.
 * EVoiceType and EUpdateState carry explicit int codes, which value() returns.
 */
package com.welledor.doctor.update;

public class Enums {
	
	//语音类型
	public enum EVoiceType{
		normal(1),
		newOrder(2),
		unFinish(3),
		other(0);
		
		EVoiceType(int i){
			this.value = i;
		}
		/**
		 * Field initializers run before the constructor body, so the 0 here is always replaced by
		 * the constructor argument.
		 */
		private int value = 0;
		public int value(){
			return this.value;
		}
	}
	
	//广播传递的action类型
	public enum EAction{
		version,
		downInfo
	}
	
	//更新状态
	public enum EUpdateState{
		NewVersion(1),
		Discovery(2),
		Downing(3),
		Install(4),
		Fail(5),
		NetworkDisable(6),
		DownProgress(7),
		ServerError(8),
		/**
		 * In this enum other is code 9, whereas EVoiceType.other is 0.
		 */
		other(9);
		
		EUpdateState(int i){
			this.value = i;
		}
		private int value = 0;
		public int value(){
			return this.value;
		}
	}
	//网络状态
	public enum ENetworkType{
		Wifi,
		GPRS,
		None,
	}

}
