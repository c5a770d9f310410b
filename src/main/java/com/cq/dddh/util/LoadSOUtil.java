/*
 * Copies the native libraries packaged as assets under lib/<abi> into
 * /data/data/<package>/jnilibs/<abi>, then loads those of one ABI with System.load. loadLib drives
 * the sequence. makDirs first creates the seven ABI directories and fills each of them through the
 * recursive copyFilesFassets. Only after that is the requested ABI directory listed and each of
 * its files loaded. Files already present are not copied again.
 */
package com.cq.dddh.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 加载SO工具类
 * */
public class LoadSOUtil {
	/**
	 * Base of the per-app storage path; the package name is appended to it for every path built
	 * here.
	 */
	private final String DATA_DATA_PATH = "/data/data/";
	private Context context;
	
	public LoadSOUtil(Context context) {
		this.context = context;
	}
	/**
	 * cpu: cpu 类型（jnilibs下的子目录名）
	 * cpuType2: 仅用于打印
	 * */
	public void loadLib(String cpu,String cpuType2) {
		//到assets里copy jnilibs到/data/data/package/jnilibs
		makDirs();//创建目录
		
		System.out.println(cpu + "=====" + cpuType2);
		
		//根据cpu版本加载 
		File sf = new File(DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + cpu);//这是一个目录 ,遍历
		// A cpu value with no matching directory, such as an ABI not among the seven created,
		// makes listFiles return null, and nothing is loaded.
		File[] files = sf.listFiles();
		if(files == null) {
			return;//没有so文件
		}
		// Files load in the order listFiles returns them, which is not sorted here.
		for(File f : files) {
			//加载
			if(cpu.contains("mips") &&f.getName().contains("libBaiduMapSDK")) {
				/**
				 * mips 下不加载百度地图的so,直接跳过
				 * */
			}else{
				// System.load needs an absolute path, which is why the full file path is passed
				// instead of a library name.
				System.load(f.getAbsolutePath());
			}
		}
	}

	/**
	 * 创建目录
	 * */
	private void makDirs() {
		// The directories must exist before the copy, because copyFilesFassets writes files
		// straight into them and creates no parent directories itself.
		File sf = new File(DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "arm64-v8a");
		if(!sf.exists()) {
			sf.mkdirs();
		}
		sf = new File(DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "armeabi");
		if(!sf.exists()) {
			sf.mkdirs();
		}
		sf= new File(DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "armeabi-v7a");
		if(!sf.exists()) {
			sf.mkdirs();
		}
		sf = new File(DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "mips");
		if(!sf.exists()) {
			sf.mkdirs();
		}
		sf= new File(DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "mips64");
		if(!sf.exists()) {
			sf.mkdirs();
		}
		sf = new File(DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "x86");
		if(!sf.exists()) {
			sf.mkdirs();
		}
		sf= new File(DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "x86_64");
		if(!sf.exists()) {
			sf.mkdirs();
		}
		
		// Every ABI's assets are copied on each call, not only the one loadLib then loads.
		copyFilesFassets(context,"lib/arm64-v8a",DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "arm64-v8a");
		copyFilesFassets(context,"lib/armeabi",DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "armeabi");
		copyFilesFassets(context,"lib/armeabi-v7a",DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "armeabi-v7a");
		copyFilesFassets(context,"lib/mips",DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "mips");
		copyFilesFassets(context,"lib/mips64",DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "mips64");
		copyFilesFassets(context,"lib/x86",DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "x86");
		copyFilesFassets(context,"lib/x86_64",DATA_DATA_PATH + context.getPackageName() + "/jnilibs/" + "x86_64");
	}
	
	//将assets中的内容copy到某个路径下
    private void copyFilesFassets(Context context,String oldPath,String newPath) {
        try {
            // AssetManager.list returns the child names of a folder and an empty array for a file,
            // which is how the two cases are told apart; an empty folder is therefore handled as a
            // file.
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名            
            if (fileNames.length > 0) {//如果是目录
                for (String fileName : fileNames) {
                    copyFilesFassets(context,oldPath + "/" + fileName,newPath + "/" + fileName);
                }
            } else {//如果是文件
            	File file = new File(newPath);
                // An existing target is left as is, so each library is copied once and a later
                // change to the asset does not replace it.
                if (!file.exists()) {//如果文件不存在  
                    try (InputStream is = context.getAssets().open(oldPath);
                            FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节  
                            fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流  
                        }
                        fos.flush();//刷新缓冲区  
                    } catch (Exception e) {
                        // A partly copied file is removed, so the next start copies it again.
                        file.delete();
                        // The failure is rethrown to the outer catch of this call, which prints
                        // it; the calling level's loop then goes on, so the remaining files of the
                        // folder are still copied.
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
}
