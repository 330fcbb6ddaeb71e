package de.dalsano.dwzmodel.state;

import com.valtevex.common.server.ConfParamsValtevexCommonServer;

import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiTextIndex;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.p13n.shared.Personalisation;

import java.io.File;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Holds the modules of the running program: the knowledge base, the wiki facet and the files.
 * {@link #boot(IoProgressReporter)} creates them and opens the knowledge file of the data folder
 * ({@link ConfParamsDwzModel#DATA_DIR}) that was open last, or a new one.
 */
public class ModuleManager {

	private static final Logger log = LoggerFactory.getLogger(ModuleManager.class);

	private static final ModuleManager INSTANCE = new ModuleManager();

	public static ModuleManager get() {
		return INSTANCE;
	}

	/**
	 * One lock for all components: requests lock one component and unlock another, and nest read
	 * locks in write locks.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	private volatile MyBaseImpl myBase;
	private volatile WikiFacet wikiFacet;
	private volatile FileManager files;
	StateManager stateManager;
	private boolean booted = false;

	ModuleManager() {
	}

	/**
	 * Does nothing once a boot succeeded. Declares no exceptions: every failure, e.g. a corrupt
	 * knowledge file, is reported to iop, and a later boot tries again.
	 */
	public void boot(IoProgressReporter iop) {
		this.lock.writeLock().lock();
		try {
			if (this.booted) {
				iop.reportProgress("Already booted");
				return;
			}
			IConfig conf = Env.get().conf();
			if (conf.tryToGet(ConfParamsDwzModel.DATA_DIR) == null) {
				new ConfParamsDwzModel().configureDefaults(conf);
			}
			DwzFileFormats.init();
			if (this.myBase == null) {
				MyBaseImpl base = new MyBaseImpl(MyBaseImpl.createEventBus(), iop);
				new WikiTextIndex(base);
				base.indexManager().setUpdating(true);
				base.indexManager().reCompute(iop);
				iop.getClock().stopAndStart("boot-mybase");
				WikiFacet facet = new WikiFacet();
				facet.start();
				File dataDir = new File(conf.getString(ConfParamsDwzModel.DATA_DIR));
				iop.reportProgress("Data folder: " + dataDir.getAbsolutePath());
				this.stateManager = new StateManager(base, dataDir, this.lock);
				this.files = new FileManager(this.stateManager);
				this.wikiFacet = facet;
				this.myBase = base;
			}
			this.stateManager.openLastOrCreateNew(iop);
			iop.getClock().stopAndStart("boot-files");
			this.booted = iop.getException() == null && !iop.isFaillure();
			iop.reportStats();
		} catch (Throwable t) {
			log.warn("Boot failed", t);
			iop.reportException(t);
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	/** @return the knowledge base, null before boot */
	public IMyBase getMyBase() {
		return this.myBase;
	}

	/** @return from the configuration "p13n", else the default; also before boot */
	public Personalisation getPersonalisation() {
		Object p13n = Env.get().conf().tryToGet(ConfParamsValtevexCommonServer.P13N);
		return p13n instanceof Personalisation ? (Personalisation) p13n : Personalisation.DEFAULT;
	}

	/** @return null before boot */
	public FileManager getFiles() {
		return this.files;
	}

	/** @return null before boot */
	public WikiFacet getWikiFacet() {
		return this.wikiFacet;
	}

	/**
	 * @return the same lock for all components, also before boot
	 */
	public ReadWriteLock locks(MyBaseComponent... components) {
		return this.lock;
	}

}
