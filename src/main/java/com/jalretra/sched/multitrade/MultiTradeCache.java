package com.jalretra.sched.multitrade;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.apache.log4j.Logger;

/**
 * Holds MultiTrade records grouped by vessel code, loaded from MultiTradeDAO when constructed.
 */
public class MultiTradeCache {
	
	public static Logger cat = Logger.getLogger(MultiTradeCache.class);
	
	MultiMap multiTradeMap = new MultiHashMap();
	
	
	/**
	 * Creates a new instance of MultiTradeCache
	 */
	public MultiTradeCache(){
		loadCache();
	}
	
	/**
	 * On failure the error is logged and the current map is kept; before any successful load it is
	 * empty.
	 */
	public void loadCache(){
		try{
			MultiTradeDAO mtDAO = new MultiTradeDAO();
			multiTradeMap = mtDAO.getMultiTradeMap();
			
		}
		catch (Exception e){
			cat.error("MultiTradeCache: Exception in loadCache method ", e);
		}	
	}
	
	/**
	 * Picks the trade for a vessel and voyage: H or U from matching records, otherwise tradeCode.
	 */
	public String getCmisTrade(String vesselCode, String tradeCode, int VoyNum) {
		cat.debug("MultiTradeCache.getCmisTrade called with vesselCode=" + vesselCode + " VoyNum="+VoyNum + " FSS tradeCode=" + tradeCode);
		
		// Holds every record stored for the vessel, or null when the vessel has none.
		List multiTradeList = (List)multiTradeMap.get(vesselCode);
		
		//list of valid trades for a particular vessel - variables to determine the s6 trade
		String trade = tradeCode;
		// Stays 0 when the vessel is absent or no record covers VoyNum; both cases return
		// tradeCode.
		int count = 0;
		boolean isU = false;
		boolean isH = false;
		
		if (multiTradeList != null) {

			Iterator multiTradeIterator = multiTradeList.iterator();
			while(multiTradeIterator.hasNext()){
				MultiTrade multiTrade =  (MultiTrade)multiTradeIterator.next();
				// A record matches when effective <= VoyNum < ineffective, e.g. 10 and 15 match
				// voyages 10 to 14.
				try {
					//don't get hung up here.
					if( VoyNum >= multiTrade.getEffectiveVoyageInt() && VoyNum < multiTrade.getIneffectiveVoyageInt()){
						//there is an H
						if("H".equals(multiTrade.getTrade()))   {
							cat.debug("MultiTradeCache.getCmisTrade: We have an H");
							isH = true;
						}
						//there is a U
						else if("U".equals(multiTrade.getTrade())) {
							cat.debug("MultiTradeCache.getCmisTrade: We have a U");
							isU = true;
						}
						count++;
					}
				}
				catch (Exception e) {
					cat.error("MultiTradeCache.getCmisTrade",e);
				}

			} //end while
		
		}
	
		//check count and trade combo and set s6 trade.	
		if(count>0){
			//isH = true or false but not if isH & isU so return H
			if(isH && !isU){			
				cat.debug("MultiTradeCache.getCmisTrade: H only .. return H ");
				trade = "H";		
			}
			
			//isU and not isH so return U
			else if(isU && !isH) {
				cat.debug("MultiTradeCache.getCmisTrade: U only ... return U");
				trade = "U";
			}
			
			//isH and isU return U	
			else if(isH && isU){
				cat.debug("MultiTradeCache.getCmisTrade: U and H ... return U");
				trade = "U";
			}
			
			//neither of the above, use assigned
			else{
				// Reached when matching records carry only trades other than H and U.
				cat.debug("MultiTradeCache.getCmisTrade: some new trade/combo added - use assigned");
				trade = tradeCode;
			}
		}
		//return fss assigned trade, because vessel does not exist in the multitrade
		else {
			cat.debug("MultiTradeCache.getCmisTrade: Vessel does not exist in the multitrade...setting the trade to tradecode: " + tradeCode);
			trade = tradeCode;
		}
		
		return trade;
	}

	
}
