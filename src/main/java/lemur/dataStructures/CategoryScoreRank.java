package lemur.dataStructures;

import com.google.gson.JsonObject;

import java.io.Serializable;

import sqlite.dataSources.Category;

/**
 * This class is our own representation of a Category
 * with some extra information, resulting from the
 * documentMetadata function in Lemur library
 * 
 * For every document indexed we keep some metadata for it.
 * These metadata are in the form of a list of categories.
 * Every category has an id,name,description about it's meaning
 * and the meaning of documents assigned to it.
 * The confidence of a document been assigned to this category is 
 * expressed with the score.
 * The rank shows which is the position CategoryScoreRank into the list of 
 * categories the document is assigned to, and depending on the rank (and
 * of course the score), the cutoff score of this category is the minimum
 * score a document must have in order to be assigned to this category.
 * 
 */
public class CategoryScoreRank implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2225834518511397133L;
	
	/**
	* the id of the category in the relational database (sqlite)
	*/
	public Integer _id;
	
	/**
	 * A general name for this category
	 */
	public String name;
	
	/**
	 * A more explicative description 
	 * about this category
	 */
	public String description;
	
	/**
	* The id of the parent category, in
	* our taxonomy, in the relational 
	* database (sqlite)
	*/
	public Integer parent_id;
	
	/**
	* The rank of this category, for this 
	* document(CategoryScoreRank depends 
	* on the document)
	*/
	public Integer rank;
	
	/**
	* The cutoff score of this category,
	* in order for a document to be assigned
	* to this category.
	* 
	* instance:
	* if this CategoryScoreRank represents 
	* ("Sport"->1234->3.432)
	* then to assign the document to
	* category "Sport" it's score must 
	* be at least 3.432
	* 
	* and in general by this value you see
	* if this document is assigned to this
	* category.
	* 
	* if the same document had CategoryScoreRank 
	* ("Food"->2234->2.4567) then it should NOT
	* be assigned to Food because it's score is
	* smaller than the cutoff score of Food.
	*/
	public Integer cutoff;
	
	/**
	* The score of the category, for this document.
	* In general . . .
	* The bigger this score the bigger the confidence the
	* document is related with this Category
	*
	*/
	public Double score;
	
	/**
	* The constructor
	* Every value is set to null
	*
	*/
	public CategoryScoreRank()
	{
		// Every field starts as null. The JSON constructor relies on this for keys whose value is
		// JSON null.
		_id = null;
		name = null;
		description = null;
		parent_id = null;
		rank = null;
		cutoff = null;
		score = null;
	}// end CategoryScoreRank

	/**
	* Constructor for Category class
	* with parameters
	* 
	* @param _id
	* @param name
	* @param description
	* @param parent_id
	* @param score
	* @param rank
	* @param cutoff
	*/
	public CategoryScoreRank(Integer _id,String name,String description,Integer parent_id,Double score,Integer rank,Integer cutoff)
	{
		this._id = _id;
		this.name = name;
		this.description = description;
		this.parent_id = parent_id;
		this.rank = rank;
		this.cutoff = cutoff;
		this.score = score;
	}//end CategoryScoreRank
	
	
	/**
	* This constructor creates the CagtegoryScoreRank
	* from a Category and some more values
	* 
	* @param cat
	* @param score
	* @param rank
	* @param cutoff
	*/
	public CategoryScoreRank(Category cat,Double score,Integer rank,Integer cutoff)
	{
		// Copies id, name, description and parent_id from cat. A null cat throws
		// NullPointerException.
		this._id = cat._id;
		this.name = cat.name;
		this.description = cat.description;
		this.parent_id = cat.parent_id;
		this.rank = rank;
		this.cutoff = cutoff;
		this.score = score;
	}//end CategoryScoreRank
	
	/**
	* This constructor creates and fills the 
	* fields of this class from a JSON object
	*
	*/
	public CategoryScoreRank(JsonObject ob)
	{
		// JsonObject.get returns null for an absent key, so all seven keys must be present. A key
		// holding JSON null leaves its field null. An absent key throws NullPointerException.
		if(!ob.get("_id").isJsonNull()) this._id = ob.get("_id").getAsInt();
		if(!ob.get("name").isJsonNull()) this.name = ob.get("name").getAsString();
		if(!ob.get("description").isJsonNull()) this.description = ob.get("description").getAsString();
		if(!ob.get("parent_id").isJsonNull()) this.parent_id = ob.get("parent_id").getAsInt();
		if(!ob.get("rank").isJsonNull()) this.rank = ob.get("rank").getAsInt();
		if(!ob.get("cutoff").isJsonNull()) this.cutoff = ob.get("cutoff").getAsInt();
		if(!ob.get("score").isJsonNull()) this.score = ob.get("score").getAsDouble();
	}//end CategoryScoreRank
	
	
	
	/**
	* This member function, converts this CategoryScoreRank
	* to a JSONObject to equivate it with a JSON
	* string representation in a compact way 
	* (to be saved inside xml file)
	*/
	public JsonObject toJSON()
	{
		JsonObject ob = new JsonObject();
		
		// addProperty writes JSON null for a null field, so all seven keys are always present.
		// This matches what the JSON constructor requires.
		ob.addProperty("_id",this._id);
		ob.addProperty("name",this.name);
		ob.addProperty("description",this.description);
		ob.addProperty("parent_id",this.parent_id);
		ob.addProperty("score",this.score);
		ob.addProperty("rank",this.rank);
		ob.addProperty("cutoff",this.cutoff);
		
		return ob;
	}
	
	/**
	* This member function, converts this CagegoryScoreRank
	* to a JSON string, to inserted as a String value inside
	* an xml file
	*/
	public String toJSONString()
	{
		// Compact JSON with no extra whitespace. This string goes into the DOCAT tag and the
		// "docat" metadata.
		return this.toJSON().toString();	
	}
	
}//end CategoryScoreRank
