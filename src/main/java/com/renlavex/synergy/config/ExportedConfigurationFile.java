package com.renlavex.synergy.config;

/**
 * An exported configuration: the default file name to save it under and its bytes.
 */
public class ExportedConfigurationFile {
	private final String fileName;
	private final byte[] fileBytes;

	public ExportedConfigurationFile(String fileName, byte[] fileBytes) {
		this.fileName = fileName;
		this.fileBytes = fileBytes;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}
}
