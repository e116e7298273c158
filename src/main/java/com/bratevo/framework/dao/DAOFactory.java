package com.bratevo.framework.dao;

import com.bratevo.framework.batch.dao.BatchFrameworkDAO;
import com.bratevo.framework.util.FoundationUtils;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
* A factory for creating DAO objects. Uses spring's application context to pick the right
* object. This is nothing but a facade to the database using Spring JDBC template object
 *
 */
public  class DAOFactory {

    /**
     * Gets the jdbc template.
     *
     * @param schemaName the schema name
     * @return the jdbc template
     */
    public  static JdbcTemplate getJdbcTemplate(String schemaName){

        // The bean name is the prefix joined directly to the schema name with no separator. For
        // example, schema "HR" looks up "jdbcTemplateHR". A bean of another type fails this cast
        // with ClassCastException.
        return (JdbcTemplate)FoundationUtils.getObject("jdbcTemplate"+schemaName);
    }
    
    /**
     * Gets the named template.
     *
     * @param schemaName the schema name
     * @return the named template
     */
    public static NamedParameterJdbcTemplate getNamedTemplate(String schemaName){
        // Same naming rule as getJdbcTemplate with a different prefix: "HR" becomes
        // "namedJdbcTemplateHR".
        return (NamedParameterJdbcTemplate)FoundationUtils.getObject("namedJdbcTemplate"+schemaName);
    }
    
    /**
     * Gets the batch dao.
     *
     * @return the batch dao
     */
    public static BatchFrameworkDAO getBatchDAO(){
        // Fixed bean name, independent of any schema.
        return (BatchFrameworkDAO)FoundationUtils.getObject("batchFrameworkDAO");
    }
    
    
}
