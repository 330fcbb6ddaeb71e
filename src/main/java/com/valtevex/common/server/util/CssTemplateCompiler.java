/*
 * Renders a Velocity template file into a CSS file, prepending a comment header with the
 * generation time and the hash of the output. The static compile methods do the work; a configured
 * instance runs the same compile for one template as a Runnable, and compileForMojo derives the
 * target name from the template name. The Velocity root is the part of the source path up to a
 * Maven source directory, so sources are expected to lie under one.
 */
package com.valtevex.common.server.util;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.velocity.AbstractVelocitySupport;
import de.dalsano.velocity.IVelocitySupport;
import de.dalsano.velocity.VelocityManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.velocity.Template;
import org.apache.velocity.exception.MethodInvocationException;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class CssTemplateCompiler implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(CssTemplateCompiler.class);

	private final File templateDir;

	private final File targetDirFile;

	private final String targetExt;

	private final String srcExt;

	private final String templateName;

	public CssTemplateCompiler(String templateDir, String templateName, String srcExt, String targetDirPath, String targetExt) {
		this.templateDir = new File(templateDir);
		this.templateName = templateName;
		this.srcExt = srcExt;
		this.targetDirFile = new File(targetDirPath);
		this.targetExt = targetExt;
	}

	public static void compile(String srcFilePath, String targetFilePath) throws IOException {
		compile(new File(srcFilePath), new File(targetFilePath));
	}

	/**
	 * Compile the given file and save it in the target dir.
	 * 
	 * @param cssTemplate
	 * @param targetDir
	 * @throws IOException on error
	 */
	public static void compileForMojo(File cssTemplate, File targetDir) throws IOException {
		// Two base-name passes strip two extensions: a template named style.css.vm is written to
		// style.css in targetDir.
		String baseName = FilenameUtils.getBaseName(FilenameUtils.getBaseName(cssTemplate.getName()));
		File targetFile = new File(targetDir, baseName + ".css");
		compile(cssTemplate, targetFile);
	}

	public static final String[] mavenSrcPath = new String[] { "/src/main/java", "/src/main/resources", "/src/test/java",
			"/src/test/resources" };

	public static void compile(File srcFile, File targetFile) throws IOException, MethodInvocationException {
		File targetDir = targetFile.getParentFile();
		// The target directory is checked first and must already exist; it is never created here.
		if (!targetDir.exists()) {
			throw new RuntimeException("Target dir not found '" + targetDir.getAbsolutePath() + "'");
		}

		// for project setup with maven
		String rootPath = null;

		// There is no break, so when a path contains several of these markers the last one in
		// array order decides; for /w/src/main/resources/css/a.vm the root is
		// /w/src/main/resources.
		for (String mavenSourcePath : CssTemplateCompiler.mavenSrcPath) {
			String srcPath = srcFile.getAbsolutePath();
			int i = srcPath.indexOf(mavenSourcePath);
			if (i >= 0) {
				rootPath = srcPath.substring(0, i + mavenSourcePath.length());
			}
		}

		assert rootPath != null : "Could not find root path for srcFile '" + srcFile.getAbsolutePath() + "'";

		// Pauses one second before loading; an interrupt is only logged and compilation goes on.
		waitASecond();

		VelocityManager vm = new VelocityManager(new File(rootPath));

		IVelocitySupport velocity = new AbstractVelocitySupport(Personalisation.DEFAULT) {
			@Override
			public String[] getMessagePackages() {
				return null;
			}

			@Override
			public Object getDataForContext() {
				return null;
			}

		};

		Template velocityTemplate = vm.loadTemplateFromFile(new File(rootPath), srcFile);

		Map<String, Object> dataMap = vm.toMap(velocity);

		StringWriter sw = new StringWriter();
		try {
			vm.writeTo(velocityTemplate, dataMap, sw, false);
			sw.close();
		} catch (Exception e) {
			// On a rendering failure the stack trace replaces the output, so it is written into
			// the target file instead of CSS.
			log.warn("Error when processing '" + srcFile.getAbsolutePath() + "'", e);

			sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.close();
			sw.close();
		}

		String generated = sw.getBuffer().toString();

		int hash = generated.hashCode();
		generated = "/* Generated on " + System.currentTimeMillis() + " hash " + hash + " */\n" + generated;

		log.info("Writing version '" + hash + "' to" + targetFile.getAbsolutePath());

		FileUtils.writeStringToFile(targetFile, generated);
	}

	private static void waitASecond() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			log.warn("sleep", e);
		}
	}

	@Override
	public void run() {
		File srcFile = new File(this.templateDir, this.templateName + "." + this.srcExt);
		String baseName = FilenameUtils.getBaseName(srcFile.getName());
		// getBaseName drops the last extension, so templateName main with srcExt vm and targetExt
		// css turns main.vm into main.css.
		File targetFile = new File(this.targetDirFile, baseName + "." + this.targetExt);
		try {
			compile(srcFile, targetFile);
		} catch (IOException e) {
			// Only IO errors are caught and logged; runtime exceptions from compile reach the
			// caller of run.
			log.warn("IO!", e);
		}
	}

	public String getTemplateDir() {
		return this.templateDir.getAbsolutePath();
	}

	public String getTemplateExt() {
		return this.srcExt;
	}

}
