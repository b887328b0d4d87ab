/*
 * Keeps one process-wide Rserve connection in a static field and, whenever a new connection is
 * opened, attaches the R packages whose LOAD_* request flags are set. getInstance opens the
 * connection when it is missing or disconnected, first clearing the *_LOADED flags; one of three
 * initRConnection variants then connects and calls loadPackages, which runs each package loader in
 * a fixed order. Each loader evaluates require for its package at most once per successful load on
 * a connection and records the outcome in its *_LOADED flag. closeRConnection drops the connection
 * and clears those flags, while isRServeRunning and main probe the server by evaluating
 * R.version.string. LOAD_* flags must be set before a connection opens for loadPackages to pick
 * them up; otherwise the matching loader has to be called directly afterwards.
 */
package be.ac.garvevex.bsb.cooccurrence.util;

import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import org.apache.log4j.Logger;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Provides access to R via Java.
 * Make sure to have Rserve running as a server before accessing it with this class.
 *
 */
public class RConnectionProvider 
{

	/**
	 * The single connection every caller shares. It is null until the first successful connect and
	 * again after closeRConnection. A constructor that throws leaves the earlier value in place,
	 * which may be a disconnected connection.
	 */
	private static RConnection rConnection;
	/**
	 * Rserve's standard port. getInstance(host, port) compares the requested port against this
	 * value to choose the no-argument constructor, so changing it only changes that comparison,
	 * not where the no-argument constructor connects.
	 */
	public static int defaultPort= 6311;
	/**
	 * Together with localhostName, these are the host strings treated as the local machine.
	 * getInstance(host, port) compares them case-insensitively.
	 */
	public static String localhostIp = "127.0.0.1";
	public static String localhostName = "localhost";
	/**
	 * When true, a failed connect runs launchRServe and retries once. An RserveException from that
	 * retry is not caught and reaches the caller.
	 */
	public static boolean launchRserveUponFailure = false;
	
	//----------- PACKAGES ----------------
	
	public static boolean ENERGY_LOADED = false;
	/**
	 * MINET_LOADED becomes true only when both minet and infotheo load. Like every *_LOADED flag,
	 * it describes the current R session and resetLoadedFlags clears it on every reconnect.
	 */
	public static boolean MINET_LOADED = false;
	public static boolean FLEXMIX_LOADED = false;
	public static boolean VEGAN_LOADED = false;
	public static boolean COMPOSITIONS_LOADED =false;
	public static boolean MBOOST_LOADED =false;
	public static boolean DISMO_LOADED =false;
	public static boolean GBM_LOADED =false;
	public static boolean CAR_LOADED = false;
	public static boolean FGARCH_LOADED = false;
	public static boolean GGPLOT_LOADED = false;
	public static boolean IGRAPH_LOADED = false;
	public static boolean CLUSTER_LOADED = false;
	public static boolean CLVALID_LOADED = false;
	public static boolean FPC_LOADED = false;
	public static boolean PHEATMAP_LOADED = false;
	public static boolean BAYESM_LOADED = false;
	public static boolean MASS_LOADED = false;
	public static boolean FGN_LOADED = false;
	public static boolean MCMC_LOADED = false;
	public static boolean DIRMULT_LOADED = false;
	public static boolean PICANTE_LOADED = false;
	public static boolean STINEPACK_LOADED = false;
	public static boolean FOSSIL_LOADED = false;
	public static boolean GUNIFRAC_LOADED = false;
	public static boolean APE_LOADED = false;
	public static boolean CALIBRATE_LOADED = false;
	public static boolean FABIA_LOADED = false;
	public static boolean BICLUST_LOADED = false;
	public static boolean ISA2_LOADED = false;
	public static boolean RCOLORBREWER_LOADED = false;
	public static boolean RASTER_LOADED = false;
	public static boolean FIELDS_LOADED = false;
	public static boolean GGEXTRA_LOADED = false;
	/**
	 * Kept apart from GGPLOT_LOADED even though both loaders require ggplot2, so each loader
	 * checks and sets only its own flag.
	 */
	public static boolean GGPLOT2_LOADED = false;
	public static boolean COPULA_LOADED = false;
	
	/**
	 * The LOAD_* flags select which packages loadPackages requires. resetLoadedFlags never touches
	 * them, so a selection survives closing and reopening the connection.
	 */
	public static boolean LOAD_ENERGY = false;
	public static boolean LOAD_MBOOST = false;
	public static boolean LOAD_DISMO = false;
	public static boolean LOAD_CAR= false;
	public static boolean LOAD_COMPOSITIONS =false;
	public static boolean LOAD_FGARCH = false;
	public static boolean LOAD_GGPLOT = false;
	public static boolean LOAD_GBM = false;
	public static boolean LOAD_IGRAPH = false;
	public static boolean LOAD_CLUSTER = false;
	public static boolean LOAD_CLVALID = false;
	public static boolean LOAD_FPC = false;
	/**
	 * Minet and vegan are the only packages requested by default, so each new connection evaluates
	 * require for minet, infotheo and vegan and nothing else.
	 */
	public static boolean LOAD_MINET = true;
	public static boolean LOAD_VEGAN = true;
	public static boolean LOAD_FLEXMIX = false;
	public static boolean LOAD_PHEATMAP = false;
	public static boolean LOAD_BAYESM = false;
	public static boolean LOAD_MASS = false;
	public static boolean LOAD_FGN = false;
	public static boolean LOAD_MCMC = false;
	public static boolean LOAD_DIRMULT = false;
	public static boolean LOAD_PICANTE = false;
	public static boolean LOAD_STINEPACK = false;
	public static boolean LOAD_FOSSIL = false;
	public static boolean LOAD_GUNIFRAC = false;
	public static boolean LOAD_APE = false;
	public static boolean LOAD_CALIBRATE = false;
	public static boolean LOAD_FABIA = false;
	public static boolean LOAD_BICLUST = false;
	public static boolean LOAD_ISA2 = false;
	public static boolean LOAD_RCOLORBREWER = false;
	public static boolean LOAD_RASTER = false;
	public static boolean LOAD_FIELDS = false;
	public static boolean LOAD_GGEXTRA = false;
	public static boolean LOAD_GGPLOT2 = false;
	public static boolean LOAD_COPULA = false;
	
	/**
	 * The string a successful require is compared against after asString(). Any other answer, for
	 * example "FALSE", is treated as a failed load.
	 */
	private static String TRUE= "TRUE";

	/**
	 * A logger.
	 */
	public static Logger logger = 
			  Logger.getLogger(MatrixToolsProvider.class.getPackage().getName());
	
	/**
	 * Returns the shared connection, opening it on the first call (or after a caller closed it) with
	 * the library's default host and port. If that attempt fails and launchRserveUponFailure is false, the RserveException
	 * is printed and thrown to the caller. Later calls then try again because the field is still null.
	 */
	public static RConnection getInstance() throws RserveException
	{
		// The isConnected check also catches a connection the server has dropped, not only a null
		// field. The flags are cleared before connecting because a fresh R session has none of the
		// packages attached.
		if(rConnection==null || !rConnection.isConnected())
		{
			resetLoadedFlags();
			initRConnection();
		}
		return rConnection;
	}
	
	/**
	 * Only the first successful call uses host and port. Once a connection exists they are ignored
	 * and the existing connection is returned, even if it points to another server. As with
	 * getInstance(), a failed connect without the launch flag throws its RserveException.
	 */
	public static RConnection getInstance(String host, int port) throws RserveException
	{
		// A null host throws NullPointerException at the equalsIgnoreCase check, but only when no
		// live connection exists; otherwise host is never read.
		if(rConnection==null || !rConnection.isConnected())
		{
			resetLoadedFlags();
			//check if it was a default parameters and deal with it
			if(host.equalsIgnoreCase(localhostIp)||host.equalsIgnoreCase(localhostName) )
			{
				if(port==defaultPort)
				{
					// This branch assumes that the library's default host and port are the local
					// machine and defaultPort.
					initRConnection();
				}
				else
				{
					initRConnection(port);
				}				
			}
			else
			{
				initRConnection(host,port);
			}
			
			
		}
		return rConnection;
	}
	
	/**
	 * loadPackages catches its own exceptions, so only the constructor's RserveException reaches
	 * the catch below. A connection whose package loading failed is still kept and returned.
	 */
	private static void initRConnection() throws RserveException
	{
		try
		{
			// The field is assigned only if the constructor returns. On failure the old value
			// stays, and getInstance's isConnected check decides whether the next call tries
			// again.
			rConnection=new RConnection();
			loadPackages();
		}
		catch(RserveException e)
		{
			e.printStackTrace();
			// Without the launch flag the RserveException is thrown on to the caller.
			if(launchRserveUponFailure)
			{
				logger.info("Rserve is started on local host now...");
				// The retry starts right after launchRServe returns. If the retry also fails, its
				// RserveException escapes this catch block unhandled.
				launchRServe();
				rConnection=new RConnection();
				loadPackages();
			}
			else
			{
				throw e;
			}
		}
		
				
	}
	
	private static void initRConnection(int port) throws RserveException
	{
		try
		{
			rConnection=new RConnection(localhostIp,port);
			loadPackages();
		}
		catch(RserveException e)
		{
			e.printStackTrace();
			if(launchRserveUponFailure)
			{
				logger.info("Rserve is started on local host now...");
				launchRServe();
				rConnection=new RConnection();
				loadPackages();
			}
			else
			{
				throw e;
			}
		}
		
	}
	
	/**
	 * Connects to an arbitrary host. The launch fallback starts Rserve on the local machine and
	 * retries with the no-argument constructor, so rConnection can end up connected locally
	 * instead of to host.
	 */
	private static void initRConnection(String host, int port) throws RserveException
	{
		try
		{
			rConnection=new RConnection(host,port);
			loadPackages();
		}
		catch(RserveException e)
		{
			e.printStackTrace();
			if(launchRserveUponFailure)
			{
				logger.info("Rserve is started on local host now...");
				launchRServe();
				rConnection=new RConnection();
				loadPackages();
			}
			else
			{
				throw e;
			}
		}
	}
	
	/**
	 * Runs require(compositions) only when it is requested and not yet loaded on this connection.
	 * It returns R's answer as a string, or "" when skipped. A failed require only logs an error
	 * and leaves the flag false, so the next call evaluates require again.
	 */
	public static String loadCompositions() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_COMPOSITIONS)
		{
			if(!COMPOSITIONS_LOADED)
			{
				// This reads the shared field directly. If a loader is called while rConnection is
				// null and the package is requested and not loaded, the eval call throws
				// NullPointerException, so callers connect through getInstance first.
				loaded = rConnection.eval("require(compositions)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package compositions loaded.");
					COMPOSITIONS_LOADED=true;
				}
				else
				{
					logger.error("R package compositions could not be loaded! It is needed to log-transform compositional data as recommended by Aitchison.");
				}
			}			
		}
		
		return loaded;
	}
	
	/**
	 * Unlike the other loaders, this one returns TRUE itself rather than R's answer. When either
	 * require fails it returns "" even though R was queried.
	 */
	public static String loadMinet() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		String loadedMinet = "";
		String loadedInfoTheo = "";
		if(LOAD_MINET)
		{
			if(!MINET_LOADED)
			{
				loadedMinet = rConnection.eval("require(minet)").asString();
				// Both requires are evaluated before either result is checked, so infotheo is
				// required even when minet fails.
				loadedInfoTheo = rConnection.eval("require(infotheo)").asString();
				// Example: minet answers "TRUE" and infotheo "FALSE". The error is logged,
				// MINET_LOADED stays false, "" is returned, and both requires run again on the
				// next call.
				if(loadedInfoTheo.equals(TRUE)&&loadedMinet.equals(TRUE))
				{
					logger.info("R package minet and its dependency infotheo loaded.");
					MINET_LOADED=true;
					loaded = TRUE;
				}
				else
				{
					logger.error("R package minet or its dependency infotheo could not be loaded! It is needed to calculate the mutual information.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadFGarch() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		// With LOAD_FGARCH false, the method returns "" without contacting R. This holds even when
		// no connection exists, which is why loadPackages can run every loader safely for
		// unrequested packages.
		if(LOAD_FGARCH)
		{
			if(!FGARCH_LOADED)
			{
				loaded = rConnection.eval("require(fGarch)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package fGarch loaded.");
					FGARCH_LOADED=true;
				}
				else
				{
					logger.error("R package fGarch could not be loaded! It is needed to fit skewed Gaussian distributions.");
				}
			}			
		}
		
		return loaded;
	}
	
	/**
	 * Requires the same R package as loadGgplot2 but tracks GGPLOT_LOADED. If both request flags
	 * are set, require(ggplot2) is evaluated once by each method on a new connection.
	 */
	public static String loadGgplot() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_GGPLOT)
		{
			if(!GGPLOT_LOADED)
			{
				loaded = rConnection.eval("require(ggplot2)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package ggplot2 loaded.");
					GGPLOT_LOADED=true;
				}
				else
				{
					logger.error("R package ggplot2 could not be loaded! It is needed for plotting overlapping histograms.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadEnergy() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_ENERGY)
		{
			if(!ENERGY_LOADED)
			{
				loaded = rConnection.eval("require(energy)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package energy loaded.");
					ENERGY_LOADED=true;
				}
				else
				{
					logger.error("R package energy could not be loaded! It is needed for computing distance (Brownian) correlation.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadMboost() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_MBOOST)
		{
			if(!MBOOST_LOADED)
			{
				// The require result is compared exactly with TRUE. A package that attaches but
				// reports anything else is counted as not loaded and retried on the next call.
				loaded = rConnection.eval("require(mboost)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package mboost loaded.");
					MBOOST_LOADED=true;
				}
				else
				{
					logger.error("R package mboost could not be loaded! It is needed to do generalized boosted linear regression.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadGBM() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_GBM)
		{
			if(!GBM_LOADED)
			{
				loaded = rConnection.eval("require(gbm)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package gbm loaded.");
					GBM_LOADED=true;
				}
				else
				{
					logger.error("R package gbm could not be loaded! It is needed to do generalized boosted linear regression.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadDismo() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_DISMO)
		{
			if(!DISMO_LOADED)
			{
				loaded = rConnection.eval("require(dismo)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package dismo loaded.");
					DISMO_LOADED=true;
				}
				else
				{
					logger.error("R package dismo could not be loaded! It is needed to do generalized boosted linear regression.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadCluster() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_CLUSTER)
		{
			if(!CLUSTER_LOADED)
			{
				loaded = rConnection.eval("require(cluster)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package cluster loaded.");
					CLUSTER_LOADED=true;
				}
				else
				{
					logger.error("R package cluster could not be loaded! It is needed to cluster matrices.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadClValid() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_CLVALID)
		{
			if(!CLVALID_LOADED)
			{
				loaded = rConnection.eval("require(clValid)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package clValid loaded.");
					CLVALID_LOADED=true;
				}
				else
				{
					logger.error("R package clValid could not be loaded! It is needed to select an optimal cluster number for matrix clustering.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadFpc() throws RserveException, REXPMismatchException
	{
		String loaded = "";
		if(LOAD_FPC)
		{
			if(!FPC_LOADED)
			{
				loaded = rConnection.eval("require(fpc)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package fpc loaded.");
					FPC_LOADED=true;
				}
				else
				{
					logger.error("R package fpc could not be loaded! It is needed to select an optimal cluster number for matrix clustering.");
				}
			}			
		}
		
		return loaded;
	}
	
	public static String loadVegan() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		// LOAD_VEGAN defaults to true, so unless a caller clears it, every new connection
		// evaluates this require.
		if(LOAD_VEGAN)
		{
			if(!VEGAN_LOADED)
			{
				loaded = rConnection.eval("require(vegan)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package vegan loaded.");
					VEGAN_LOADED=true;
				}
				else
				{
					logger.error("R package vegan could not be loaded! It is needed to randomize matrices while preserving their row and column count.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadFlexmix() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_FLEXMIX)
		{
			if(!FLEXMIX_LOADED)
			{
				loaded = rConnection.eval("require(flexmix)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package flexmix loaded.");
					FLEXMIX_LOADED=true;
				}
				else
				{
					logger.error("R package flexmix could not be loaded! It is needed to calculate the Kullback Leibler dissimilarity for abundance matrices.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadCar() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_CAR)
		{
			if(!CAR_LOADED)
			{
				loaded = rConnection.eval("require(car)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package car loaded.");
					CAR_LOADED=true;
				}
				else
				{
					logger.error("R package car could not be loaded! It is needed to evaluate outliers in linear regression.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadPheatmap() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_PHEATMAP)
		{
			if(!PHEATMAP_LOADED)
			{
				loaded = rConnection.eval("require(pheatmap)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package pheatmap loaded.");
					PHEATMAP_LOADED=true;
				}
				else
				{
					logger.error("R package pheatmap could not be loaded! It is needed to plot heat maps.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadBayesm() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_BAYESM)
		{
			if(!BAYESM_LOADED)
			{
				loaded = rConnection.eval("require(bayesm)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package bayesm loaded.");
					BAYESM_LOADED=true;
				}
				else
				{
					logger.error("R package bayesm could not be loaded! It is needed to carry out multivariate bayesian regression.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadIgraph() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_IGRAPH)
		{
			if(!IGRAPH_LOADED)
			{
				loaded = rConnection.eval("require(igraph)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package igraph loaded.");
					IGRAPH_LOADED=true;
				}
				else
				{
					logger.error("R package igraph could not be loaded! It is needed to analyse networks.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadMASS() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_MASS)
		{
			if(!MASS_LOADED)
			{
				// R package names are case-sensitive, so the quoted name must match the installed
				// package exactly, here MASS.
				loaded = rConnection.eval("require(MASS)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package MASS loaded.");
					MASS_LOADED=true;
				}
				else
				{
					logger.error("R package MASS could not be loaded! It is needed to sample from a multivariate normal distribution and to plot density distributions.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadFGN() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_FGN)
		{
			if(!FGN_LOADED)
			{
				loaded = rConnection.eval("require(FGN)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package FGN loaded.");
					FGN_LOADED=true;
				}
				else
				{
					logger.error("R package FGN could not be loaded! It is needed to compute the Hurst exponent.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadMCMC() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_MCMC)
		{
			if(!MCMC_LOADED)
			{
				// The R package is MCMCpack, although the flags are named MCMC.
				loaded = rConnection.eval("require(MCMCpack)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package MCMCpack loaded.");
					MCMC_LOADED=true;
				}
				else
				{
					logger.error("R package MCMCpack could not be loaded! It is needed to sample the Dirichlet distribution.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadDirmult() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_DIRMULT)
		{
			if(!DIRMULT_LOADED)
			{
				loaded = rConnection.eval("require(dirmult)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package dirmult loaded.");
					DIRMULT_LOADED=true;
				}
				else
				{
					logger.error("R package dirmult could not be loaded! It is needed to fit a Dirichlet distribution to a count matrix.");
				}
			}					
		}
		return loaded;
	}

	public static String loadPicante() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_PICANTE)
		{
			if(!PICANTE_LOADED)
			{
				loaded = rConnection.eval("require(picante)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package picante loaded.");
					PICANTE_LOADED=true;
				}
				else
				{
					logger.error("R package picante could not be loaded! It is needed for unifrac.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadStinepack() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_STINEPACK)
		{
			if(!STINEPACK_LOADED)
			{
				loaded = rConnection.eval("require(stinepack)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package stinepack loaded.");
					STINEPACK_LOADED=true;
				}
				else
				{
					logger.error("R package stinepack could not be loaded! It is needed for interpolation.");
				}
			}					
		}
		return loaded;
	}

	public static String loadFossil() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_FOSSIL)
		{
			if(!FOSSIL_LOADED)
			{
				loaded = rConnection.eval("require(fossil)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package fossil loaded.");
					FOSSIL_LOADED=true;
				}
				else
				{
					logger.error("R package fossil could not be loaded! It is needed for calculating distances between locations given as longitude and latitude.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadGunifrac() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_GUNIFRAC)
		{
			if(!GUNIFRAC_LOADED)
			{
				// The R package is GUniFrac. Its flag names use GUNIFRAC only as a Java
				// identifier.
				loaded = rConnection.eval("require(GUniFrac)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package GUniFrac loaded.");
					GUNIFRAC_LOADED=true;
				}
				else
				{
					logger.error("R package GUniFrac could not be loaded! It is needed for calculating unifrac distances.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadApe() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_APE)
		{
			if(!APE_LOADED)
			{
				loaded = rConnection.eval("require(ape)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package ape loaded.");
					APE_LOADED=true;
				}
				else
				{
					logger.error("R package ape could not be loaded! It is needed for PCoA.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadCalibrate() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_CALIBRATE)
		{
			if(!CALIBRATE_LOADED)
			{
				loaded = rConnection.eval("require(calibrate)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package calibrate loaded.");
					CALIBRATE_LOADED=true;
				}
				else
				{
					logger.error("R package calibrate could not be loaded! It is needed for placing labels in plots.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadFabia() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_FABIA)
		{
			if(!FABIA_LOADED)
			{
				loaded = rConnection.eval("require(fabia)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package fabia loaded.");
					FABIA_LOADED=true;
				}
				else
				{
					logger.error("R package fabia could not be loaded! It is needed for biclustering.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadBiclust() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_BICLUST)
		{
			if(!BICLUST_LOADED)
			{
				loaded = rConnection.eval("require(biclust)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package biclust loaded.");
					BICLUST_LOADED=true;
				}
				else
				{
					logger.error("R package biclust could not be loaded! It is needed for biclustering.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadIsa2() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_ISA2)
		{
			if(!ISA2_LOADED)
			{
				loaded = rConnection.eval("require(isa2)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package isa2 loaded.");
					ISA2_LOADED=true;
				}
				else
				{
					logger.error("R package isa2 could not be loaded! It is needed for biclustering.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadRColorBrewer() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_RCOLORBREWER)
		{
			if(!RCOLORBREWER_LOADED)
			{
				loaded = rConnection.eval("require(RColorBrewer)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package RColorBrewer loaded.");
					RCOLORBREWER_LOADED=true;
				}
				else
				{
					logger.error("R package RColorBrewer could not be loaded! It is needed for color scales.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadRaster() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_RASTER)
		{
			if(!RASTER_LOADED)
			{
				loaded = rConnection.eval("require(raster)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package raster loaded.");
					RASTER_LOADED=true;
				}
				else
				{
					logger.error("R package raster could not be loaded! It is needed for defined color scales.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadFields() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_FIELDS)
		{
			if(!FIELDS_LOADED)
			{
				loaded = rConnection.eval("require(fields)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package fields loaded.");
					FIELDS_LOADED=true;
				}
				else
				{
					logger.error("R package fields could not be loaded! It is needed to plot heat maps with scales.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadGgplot2() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_GGPLOT2)
		{
			if(!GGPLOT2_LOADED)
			{
				// Same require as loadGgplot. When GGPLOT_LOADED is already true this still
				// evaluates require(ggplot2) if LOAD_GGPLOT2 is set, because only GGPLOT2_LOADED
				// is checked.
				loaded = rConnection.eval("require(ggplot2)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package ggplot2 loaded.");
					GGPLOT2_LOADED=true;
				}
				else
				{
					logger.error("R package ggplot2 could not be loaded! It is needed for plotting.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadGgExtra() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_GGEXTRA)
		{
			if(!GGEXTRA_LOADED)
			{
				loaded = rConnection.eval("require(ggExtra)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package ggExtra loaded.");
					GGEXTRA_LOADED=true;
				}
				else
				{
					logger.error("R package ggExtra could not be loaded! It is needed for plotting marginal distributions.");
				}
			}					
		}
		return loaded;
	}
	
	public static String loadCopula() throws RserveException, REXPMismatchException
	{
		String loaded = "";		
		if(LOAD_COPULA)
		{
			if(!COPULA_LOADED)
			{
				loaded = rConnection.eval("require(copula)").asString();
				//-------Logging
				if(loaded.equals(TRUE))
				{
					logger.info("R package copula loaded.");
					COPULA_LOADED=true;
				}
				else
				{
					logger.error("R package copula could not be loaded! It is needed for testing multivariate independence.");
				}
			}					
		}
		return loaded;
	}
	
	
	/**
	 * Runs every loader in the order below. Loaders whose request flag is off return "" without
	 * contacting R. Exceptions are printed and swallowed, so the connection that initRConnection
	 * just opened is still returned to the caller.
	 */
	public static void loadPackages()
	{
		String loaded = "";
		try {
			// Example with the default flags: loadMinet evaluates two requires and loadVegan one.
			// Every other call returns "" at its LOAD_* check, so three R evaluations happen in
			// total.
			loaded+=loadMinet();
			loaded+=loadFlexmix();
			loaded+=loadVegan();
			loaded+=loadCompositions();
			loaded+=loadFGarch();
			loaded+=loadGgplot();
			loaded+=loadMboost();
			loaded+=loadIgraph();
			loaded+=loadGBM();
			loaded+=loadDismo();
			loaded+=loadCluster();
			loaded+=loadClValid();
			loaded+=loadFpc();
			loaded+=loadCar();
			loaded+=loadPheatmap();
			loaded+=loadEnergy();
			loaded+=loadBayesm();
			loaded+=loadMASS();
			loaded+=loadFGN();
			loaded+=loadMCMC();
			loaded+=loadDirmult();
			loaded+=loadPicante();
			loaded+=loadStinepack();
			loaded+=loadFossil();
			loaded+=loadGunifrac();
			loaded+=loadApe();
			loaded+=loadCalibrate();
			loaded+=loadFabia();
			loaded+=loadBiclust();
			loaded+=loadIsa2();
			loaded+=loadRColorBrewer();
			loaded+=loadRaster();
			loaded+=loadFields();

			loaded+=loadGgplot2();
			loaded+=loadGgExtra();
			loaded+=loadCopula();
		} 
		catch (RserveException e) {
			e.printStackTrace();
		} catch (REXPMismatchException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints five of the *_LOADED flags to standard output rather than through the logger. It
	 * reads them without contacting R.
	 */
	public static void printStatusOfNeededPackages() 
	{ 
		System.out.println("Vegan loaded "+VEGAN_LOADED);
		System.out.println("FlexMix loaded "+FLEXMIX_LOADED);
		System.out.println("Compositions loaded "+COMPOSITIONS_LOADED);
		System.out.println("Minet loaded "+MINET_LOADED);
		System.out.println("Mboost loaded "+MBOOST_LOADED);
	}
	
	/**
	 * Closes and forgets the connection so the next getInstance opens a new one. The *_LOADED
	 * flags are reset, so a later connection loads the requested packages again.
	 */
	public static void closeRConnection()
	{
		if(rConnection!=null)
		{
			// The null check avoids a NullPointerException when no connection was ever opened or
			// closeRConnection runs twice.
			rConnection.close();
		}	
		// Nulling the field makes the next getInstance call take its connect branch, without
		// relying on isConnected of a closed connection.
		rConnection = null;
		resetLoadedFlags();
	}
	
	/**
	 * Clears all 36 *_LOADED flags but none of the LOAD_* requests. It runs before every new
	 * connection and on close because the flags must describe the current R session.
	 */
	private static void resetLoadedFlags()
	{
		ENERGY_LOADED = false;
		MINET_LOADED = false;
		FLEXMIX_LOADED = false;
		VEGAN_LOADED = false;
		COMPOSITIONS_LOADED = false;
		MBOOST_LOADED = false;
		DISMO_LOADED = false;
		GBM_LOADED = false;
		CAR_LOADED = false;
		FGARCH_LOADED = false;
		GGPLOT_LOADED = false;
		IGRAPH_LOADED = false;
		CLUSTER_LOADED = false;
		CLVALID_LOADED = false;
		FPC_LOADED = false;
		PHEATMAP_LOADED = false;
		BAYESM_LOADED = false;
		MASS_LOADED = false;
		FGN_LOADED = false;
		MCMC_LOADED = false;
		DIRMULT_LOADED = false;
		PICANTE_LOADED = false;
		STINEPACK_LOADED = false;
		FOSSIL_LOADED = false;
		GUNIFRAC_LOADED = false;
		APE_LOADED = false;
		CALIBRATE_LOADED = false;
		FABIA_LOADED = false;
		BICLUST_LOADED = false;
		ISA2_LOADED = false;
		RCOLORBREWER_LOADED = false;
		RASTER_LOADED = false;
		FIELDS_LOADED = false;
		GGEXTRA_LOADED = false;
		GGPLOT2_LOADED = false;
		COPULA_LOADED = false;
	}
	
	/**
	 * Passes the shell command R CMD Rserve to ToolBox.launchShellScriptPlatformIndependently.
	 * initRConnection tries to connect immediately after this method returns.
	 */
	public static void launchRServe(){
		String rserveLauncherScriptContent = "R CMD Rserve";
		ToolBox.launchShellScriptPlatformIndependently(rserveLauncherScriptContent, false, "");
	}
	
	/**
	 * Checks if there is a running R server (Rserve)
	 * Returns true if there is an established connection
	 * Returns false if connection fails
	 * @return true if R could be reached via Rserve, false otherwise
	 */
	public static boolean isRServeRunning(){
		// An empty string marks failure. Only a non-empty version string returned by R counts as
		// reaching the server.
		String rVersion= "";
		String error = "";
		try {			
			REXP x;
			// Going through getInstance() means this check can open a default connection and load
			// the requested packages, and with launchRserveUponFailure set it can start Rserve. An
			// existing live connection is reused, whatever host it points to.
			RConnection connection = getInstance();
			if(connection!=null){
				x = connection.eval("R.version.string");				
				rVersion = x.asString();
			}
		} catch (RserveException e) {
			e.printStackTrace();
			error = e.toString();
			rVersion = "";
		} catch (REXPMismatchException e) {
			e.printStackTrace();
			error = e.toString();
			rVersion = "";
		}
		// Example: the connect throws RserveException, so rVersion stays "", the exception text is
		// logged at info level, and the method returns false.
		if(rVersion.isEmpty()){			
			logger.info("Problem to connect to R via Rserve. Error message: "+error);
			return false;
		}else{
			logger.info("Connected successfully to R version: "+rVersion);
			return true;
		}
	}
	
	/**
	 * Manual check that prints the R version of the Rserve at a fixed host on the default Rserve
	 * port. The system property rserve.host replaces the host, e.g. -Drserve.host=127.0.0.1.
	 */
	public static void main(String[] args) 
	{
		REXP x;
		String host = System.getProperty("rserve.host", "203.0.113.18");
		int port = 6311;
		try 
		{	
			// Package loading runs as part of this connect, so with the default flags minet,
			// infotheo and vegan are required before the version is printed.
			RConnection rConnection = getInstance(host,port);
			x = rConnection.eval("R.version.string");			
			// Any connection or conversion failure is only printed, so main ends normally either
			// way.
			System.out.println(x.asString());
		} 
		catch (RserveException e) 
		{
			e.printStackTrace();
		} 
		catch (REXPMismatchException e) 
		{
			e.printStackTrace();
		}
	}
}
