package com.selsavan.libcommon.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFiles {
	private static final int BUFFER = 2048;
	private String[] m_inputfiles;
	private String m_outputzipFile;
	
	public ZipFiles(String[] inputfiles, String outputzipFile){
		this.m_inputfiles = inputfiles;
		this.m_outputzipFile = outputzipFile;
	}
	
	/**
	 * True only when every input file was written as an entry. An empty list or an empty output
	 * path returns false without creating the zip.
	 */
	public boolean MakeZip(){
		boolean bRet = false;
		int zippedcount = 0;
		if(m_inputfiles != null && m_inputfiles.length>0 && m_outputzipFile.length()>0){
			try{
				FileOutputStream fos = new FileOutputStream(this.m_outputzipFile);
				ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
				
				if(zos != null){
					for(int i=0;i<m_inputfiles.length;i++){	
						byte data[] = new byte[BUFFER];
						
						File theFile = new File(m_inputfiles[i]);
						// Entries keep only the file name, so two inputs with the same name in
						// different folders clash. putNextEntry then throws, that file is left out
						// and the result is false, as for an input that can't be opened.
						ZipEntry entry = new ZipEntry(theFile.getName());
						
						try{
							FileInputStream fis = new FileInputStream(m_inputfiles[i]);
							BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);
							zos.putNextEntry(entry);
							int count;
					        while ((count = bis.read(data, 0, BUFFER)) != -1) {
					    		zos.write(data, 0, count);
					        }
					        zos.closeEntry();
					        bis.close();
					        fis.close();
					        zippedcount++;
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
					try{
						zos.close();
						fos.close();
					}catch(IOException ex){
						// The zip could not be finished: it is not a success
						zippedcount = 0;
						ex.printStackTrace();
					}
				}
			}
			catch (FileNotFoundException ex){
				ex.printStackTrace();
			}finally{
				if (m_inputfiles.length == zippedcount)
					bRet = true;
			}
		}
		return bRet;
	}
}
