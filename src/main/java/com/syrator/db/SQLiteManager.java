package com.syrator.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to contain the code to manage a database. 
 */
public class SQLiteManager {

	/**
	 * Logger for this class; every caught exception below is logged before being reported through
	 * the return value or rethrown.
	 */
	private Logger log = LogManager.getLogger(SQLiteManager.class.getName());
	private Connection connection;

    /**
     * connect to dbName db
     * @param dbName the name of id of the db
     * @return result of connection
     */
    public boolean connect (String dbName){
    	
    	log.trace("connect to db "+dbName);
    	
    	try {
    		// Loads the SQLite JDBC driver so DriverManager can resolve the "jdbc:sqlite:" URL. A
    		// missing driver lands in the catch and returns false.
    		Class.forName("org.sqlite.JDBC");
    		// The name is used as the SQLite file path. On failure the field keeps its previous
    		// value.
    		connection = DriverManager.getConnection("jdbc:sqlite:"+dbName);
    		log.debug("connected to "+dbName);
    		return true;
    	} catch ( Exception e ) {
    		  log.error("exception: "+e.getMessage(), e);
    	      return false;
    	}
    	
    }
    
    /**
     * disconnect db
     * @return result of disconnection
     */
    public boolean disconnect (){
    	
    	log.trace("disconnect from db");
    	
    	try {
    		// If connect never succeeded, connection is null and the resulting exception is
    		// caught, returning false.
    		connection.close();
    		log.debug("disconnected from database");
    		return true;
    	} catch ( Exception e ) {
    		log.error("exception: "+e.getMessage(), e);
    		return false;
    	}
    }

    /**
     * get current connection object
     * @return
     */
    public Connection getConnection(){
    	return connection;
    }
    
    /**
     * Run a query without returned values
     * @param query
     */
    public void execQueryCommand(String query) throws Exception{
		
		try {
		
			try (Statement stmt = connection.createStatement()) {
				stmt.executeUpdate(query);
			}
		
		} catch (Exception ex) {
			log.error("Exception in query: "+ex);
			log.error(""+query);
			throw new Exception(ex);
		}
	}
	
	/**
	 * Run a query wit returned values
	 * @param query
	 * @return
	 */
	public ResultSet execQuerySelect(String query) throws Exception{
		
		ResultSet rs=null;
		try {
		
			Statement stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
				
		} catch (Exception ex) {
			log.error("Exception in query: "+ex);
			log.error(""+query);
			throw new Exception(ex);
		}
		
		// The result set stays bound to the Statement created above. Under JDBC, closing that
		// statement closes it too.
		return rs;
	}
	
	
}
