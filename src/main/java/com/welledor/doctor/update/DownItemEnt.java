/*
 * Holds the description of one downloadable package (name, MD5, length and URL) through plain
 * getters and setters.
 */
package com.welledor.doctor.update;

public class DownItemEnt {
	
	private String Name;
	private String MD5;
	/**
	 * Stored as an int, so it holds values only up to Integer.MAX_VALUE.
	 */
	private int FileLength;
	private String PackageUrl;
	
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getMD5() {
		return MD5;
	}
	public void setMD5(String mD5) {
		MD5 = mD5;
	}
	public int getFileLength() {
		return FileLength;
	}
	public void setFileLength(int fileLength) {
		FileLength = fileLength;
	}
	public String getPackageUrl() {
		return PackageUrl;
	}
	public void setPackageUrl(String packageUrl) {
		PackageUrl = packageUrl;
	}
	
	

}
