package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.dataSource;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl.DefaultdataSource;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * the dataSourceAdapter converts dataSource concepts from the biopax model
 * into database concepts from the metabolicDatabase model.
 * It is also necessary when converting pathway, pathwayStep, ...
 * instances from the biopax to the metabolicDatabase model.
 *
 * Tehre is a one-to-one relationship between the two concepts.
 *
 * A dataSourceAdapter can also be used to build a biopax dataSource from a Database
 *
 */
public class dataSourceAdapter implements biopaxAdapter {
	
	/** Instance variable to cache biopax dataSource. */
    private dataSource _dataSource;
    /** Instance variable to cache metabolicDatabase Database. */
    private Database _database;
    
    /**
     * Default constructor taking biopax dataSource instance.
     * @param biopaxDataSource Instance of type dataSource
     */
    public dataSourceAdapter(final dataSource biopaxDataSource) {
        // Assertions run only with -ea; otherwise a null or mistyped source is not caught here.
        assert (biopaxDataSource != null);
        assert (biopaxDataSource.canAs(dataSource.class)) 
        	: "Given dataSource is not of type dataSource, but of type " + biopaxDataSource.getClass().getName() + "!";
        // The Database must exist before buildDatabase runs, because it writes straight into it.
        _database = new Database();
        _dataSource = biopaxDataSource;
        buildDatabase();
    }
    
    /**
     * Constructor to build a new biopax dataSource from a Database.
     * @param database
     */
    public dataSourceAdapter(final Database database) {
    	assert (database != null);
    	_database = database;
    	_dataSource = new DefaultdataSource();
    	buildDataSource();
    }
    
    /**
     * Build biopax dataSource from the MetabolicDB Database pojo.
     */
    private void buildDataSource() {
    	// Name and synonyms are merged into one NAME set, so a synonym equal to the name collapses
    	// into a single entry.
    	Set<String> names = new HashSet<String>();
    	if(_database.hasName()) {
    		names.add(_database.getName());
    	}
    	if(_database.hasSynonyms()) {
    		names.addAll(DataLoadingHelper.stringToSet(_database.getSynonyms()));
    	}
    	_dataSource.setNAME(names);
    }

    /**
     * Build MetabolicDB Database pojo from the biopax dataSource.
     */
    @SuppressWarnings("unchecked")
    private void buildDatabase() {
        // The first name the iteration yields becomes the Database name and every other name
        // becomes a synonym. With a single name, no synonyms are set at all.
        if (_dataSource.hasNAME()) {
        	Set<String> names = _dataSource.getNAME();
        	boolean firstName = true;
        	Set<String> synonyms = new HashSet<String>();
        	for (String name : names) {
        		if(firstName) {
        			_database.setName(name);
        		} else {
        			synonyms.add(name);
        		}
        		firstName = false;
        	}
        	// Leaves the synonyms unset rather than storing the string made from an empty set.
        	if(!synonyms.isEmpty()) {
        		_database.setSynonyms(DataLoadingHelper.setToString(synonyms));
        	}
        }
    }

    @Override
    public Object getBioPaxEntity() {
        return this._dataSource;
    }

    @Override
    public Object getMetabolicDBEntity() {
        return this._database;
    }

}
