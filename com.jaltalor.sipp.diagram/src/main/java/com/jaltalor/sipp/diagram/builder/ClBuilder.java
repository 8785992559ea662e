/*
 * Command-line builder that reads a model file, can validate it, and with -g writes a C source, a
 * header and a makefile generated from it. main first scans the arguments. An option that takes a
 * value records itself, so the next argument is read as that value. Each -m1, -m2 or -m3 value
 * also rebuilds the static metamodel, and the model is then read with that metamodel and given the
 * -mt target before anything is generated.
 */
package com.jaltalor.sipp.diagram.builder;

import com.jaltalor.sipp.builder.BuilderData;
import com.jaltalor.sipp.diagram.Log;
import com.jaltalor.sipp.diagram.meta.AloneMetaModelFactory;
import com.jaltalor.sipp.diagram.model.Model;
import com.jaltalor.sipp.diagram.model.meta.MetaModel;
import com.jaltalor.sipp.diagram.model.meta.MetaModelFactory;
import com.jaltalor.sipp.generator.SippGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Path;

public class ClBuilder extends BuilderData
{
	/**
	 * Set from the last -m1, -m2 or -m3 value; it stays null when none is given and is passed as
	 * is to Model.read.
	 */
	public static MetaModel metamodel;
	public static String myriadTarget = null;
	public static void main(String args[])
	{
		using = true;
		boolean vflag = false;
		boolean gflag = false;
		String modelPath = null;
		String optionParam = null;
		// An argument that is not a known flag is taken as the model path, so with several such
		// arguments the last one wins.
		for (String arg : args)
		{
			if (optionParam == null)
			{
				if ("-h".equals(arg) || "-help".equals(arg))
				{
					System.out.println("Usage example:  java  -jar  GraphDesignerCmd.jar  -v  -g  -m1  /home/workFolder1/sipp  -m2 /home/workFolder2/sipp   /home/myProject/model1.sipp \nwith:\n-v to do validation\n-g to generate source and header (in the folder of the model file)\n-mt to define the myriad target\n-m1 -m2 -m3 to include sipp directories (-m1 \u2013m2 \u2013m3 needs to be followed by the directory path)\nand finally the path to the model file\n");
					System.exit(0);
				}
				else if ("-v".equals(arg))
				{
					vflag = true;
				}
				else if ("-g".equals(arg))
				{
					gflag = true;
				}
				else if ("-m1".equals(arg) || "-m2".equals(arg) || "-m3".equals(arg)
						|| "-mt".equals(arg))
				{
					// Remembered so that the next argument is read as this option's value instead
					// of being parsed as a flag.
					optionParam = arg;
				}
				else
				{
					modelPath = arg;
				}
			}
			else
			{
				if ("-m1".equals(optionParam))
				{
					meta1 = arg;
				}
				else if ("-m2".equals(optionParam))
				{
					meta2 = arg;
				}
				else if ("-m3".equals(optionParam))
				{
					meta3 = arg;
				}
				else if("-mt".equals(optionParam))
				{
					myriadTarget = arg;
					optionParam = null;
					// Skips the metamodel build below, which applies only to the -m options.
					continue;
				}
				MetaModelFactory metaModelFactory = new AloneMetaModelFactory();
				metamodel = metaModelFactory.makeMetaModel(arg);
				optionParam = null;
			} 
		}
		// With no model path the empty path does not exist, so a missing path and a missing file
		// both end here.
		File modelFile = new File(modelPath == null ? "" : modelPath);
		if(!modelFile.exists()){
			System.err.println("Model file does not exist");
			return;
		}
		try (InputStream in = new FileInputStream(modelFile))
		{
			Model model = Model.read(in, metamodel);
			if(myriadTarget!=null)
				model.setMyriadTarget(new Integer(model.convertMyriadTarget(myriadTarget)));
			// With -v, a model that fails validation stops the run before any output is written.
			if(vflag && !model.validate()) return;
			if(gflag){
				Log.info("Start Builder on", modelPath);
				// Validation runs again even after -v; a failing model skips all output, but
				// completion is still logged.
				if(model.validate()){
					
					//Generate Source
					Log.info("Generate Source");
					// Outputs go beside the model: /p/m.sipp becomes /p/m.c, and a name without .sipp gets .c added.
					String sourcePath = modelPath.replaceFirst("(\\.sipp)?$", ".c");
					File sourceFile = new File(sourcePath);
					String sourceText = SippGenerator.generateSource(modelFile.getName(), model);
					PrintWriter thefile = new PrintWriter(sourceFile);
					thefile.print(sourceText);
					thefile.close();
										
					//Generate Header
					Log.info("Generate Header");
					String headerPath = modelPath.replaceFirst("(\\.sipp)?$", ".h");
					File headerFile = new File(headerPath);
					String headerText = SippGenerator.generateHeader(modelFile.getName(), model);
					thefile = new PrintWriter(headerFile);
					thefile.print(headerText);
					thefile.close();
					
					//Generate MakeFile
					String relPath = model.getMkPath();
					// The makefile goes in the model's folder plus the model's relative path,
					// appended as is: for /p/m.sipp and a path of build/ the result is
					// /p/build/m.mk.
					Path mkFilePath = modelFile.toPath();
					mkFilePath = mkFilePath.toAbsolutePath().getParent();
					
					String mkPath = mkFilePath.toString()+"/";
					mkPath += relPath;
					mkPath += modelFile.getName().replaceFirst("(\\.sipp)?$", ".mk");
					File mkFile = new File(mkPath);
					String mkText = SippGenerator.generateMakefile(modelFile.getName(), model);
					
					// An existing makefile is rewritten only when its trimmed text differs from
					// the generated text, so an unchanged file is left untouched.
					if (mkFile.exists())
					{
						String content="";
						InputStream io = new FileInputStream(mkFile);
						int aux=0;
						while((aux=io.read())!=-1)
						{
							content+=(char)aux;
						}
						io.close();
						if (!content.trim().equals(mkText.trim()))
						{
							Log.info("Generate Makefile");
							BufferedWriter bw = new BufferedWriter(new FileWriter(mkFile.getAbsoluteFile()));
							bw.write(mkText);
							bw.close();
						}
					}
					else
					{
						Log.info("Generate Makefile");
						// Folders of the makefile path that do not exist yet are made first.
						mkFile.getParentFile().mkdirs();
						BufferedWriter bw = new BufferedWriter(new FileWriter(mkFile.getAbsoluteFile()));
						bw.write(mkText);
						bw.close();
					}
					
					
				}
				Log.info("Finished Builder on", modelPath);
			}
		}
		catch (FileNotFoundException e)
		{
			// Reached when the model file or an output file cannot be opened; other I/O errors
			// only print their trace.
			Log.error(e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
