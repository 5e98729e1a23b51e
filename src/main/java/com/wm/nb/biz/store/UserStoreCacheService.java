/*
 * Caches, per login user, the store and vendor lists returned by the ERP privilege methods, and
 * answers permission checks and comma-joined id strings from them. The public getters look up a
 * ConcurrentHashMap entry; on a miss, or when the entry is older than ten minutes, they call
 * queryUserStore or queryUserVender. Those send the method name and parameters through
 * appClientService and parse the response data with fastjson. The string builders and
 * havePermission checks all read through these getters, so they share the same entries and expiry.
 * Failures are logged and rethrown as RuntimeException.
 */
package com.wm.nb.biz.store;

import com.alibaba.fastjson.JSON;
import com.wm.nb.domain.client.AppParams;
import com.wm.nb.domain.common.HttpResult;
import com.wm.nb.domain.enums.ErpResultEnum;
import com.wm.nb.service.AppClientService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * <p>
 * 当前用户门店授权服务
 */
public class UserStoreCacheService {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(UserStoreCacheService.class);
	
	/**
	 * 缓存时间  毫秒为单位
	 */
	private static final long aliveTime =  10 * 60 * 1000;
	
	/**
	 * 查询用户门店授权接口名称
	 */
	private static final String STORE_METHOD_NAME ="erp.user.privilege.store";
	
	/**
	 * 查询用户供应商授权接口名称
	 */
	private static final String VENDER_METHOD_NAME ="erp.user.privilege.vender";
	
	@Resource
	private AppClientService appClientService;
	
	/**
	 * 缓存数据，key为用户登录Id（可附带供应商Id或供应商sapId），value为该用户对应的门店列表
	 */
	private Map<String,UserStoreCache> map = new ConcurrentHashMap<String,UserStoreCache>();
	
	/**
	 * 缓存数据，key为用户登录Id，value为该用户对应的供应商列表
	 */
	private Map<String,UserVenderCache> venderMap = new ConcurrentHashMap<String,UserVenderCache>();
	
	/**
	 * 根据登录用户ID获取授权的门店
	 * @param loginId
	 * @return List<UserStore>
	 */
	public List<UserStore> getUserStoreCacheByLoginId(int loginId){
		try {
			Assert.notNull(appClientService,"请配置好appClientService");
			Assert.isTrue(loginId>0,"用户登录ID不正确");
			// The key is the login id as a string, e.g. 42 becomes "42", the same key the
			// vendor-less path of getUserStoreCacheByLoginIdAndVenderId builds, so both share one
			// entry.
			UserStoreCache userStoreCache = map.get(loginId+"");
			// Refresh on a miss or once the entry's age exceeds aliveTime (600000 ms); an entry
			// exactly 600000 ms old is still served.
			if(userStoreCache == null || System.currentTimeMillis()-userStoreCache.getCacheTime()>aliveTime){
				List<UserStore> userStoreList = queryUserStore(loginId,null,null);
				userStoreCache = new UserStoreCache(userStoreList);
				// The stored wrapper and the returned one are separate objects around the same
				// list, both stamped with the current time.
				map.put(loginId+"", new UserStoreCache(userStoreList));
			}
			return userStoreCache.getStoreList();
		} catch (RuntimeException re) {
			LOGGER.error("获取用户门店权限失败",re);
			throw new RuntimeException("获取用户门店权限失败:"+re.getMessage());
		}
	}
	
	/**
	 * 根据登录用户ID获取授权的门店
	 * @param loginId
	 * @return List<UserStore>
	 */
	public List<UserStore> getUserStoreCacheByLoginIdAndVenderId(int loginId,Integer venderId,String venderSapId){
		try {
			Assert.notNull(appClientService,"请配置好appClientService");
			Assert.isTrue(loginId>0,"用户登录ID不正确");
			// Key scheme: loginId 7 with venderId 12 gives "7.12", with only venderSapId "S9"
			// gives "7.sap.S9", and with neither just "7"; venderId takes precedence in the key
			// when both are given.
			String key = String.valueOf(loginId);
			if(venderId != null){
				key+= "."+venderId;
			}else if(venderSapId != null){
				key +=".sap."+venderSapId;
			}
			UserStoreCache userStoreCache = map.get(key);
			if(userStoreCache == null || System.currentTimeMillis()-userStoreCache.getCacheTime()>aliveTime){
				// Both vendor values are passed on as given; queryUserStore adds each non-null one
				// as a request parameter.
				List<UserStore> userStoreList = queryUserStore(loginId,venderId,venderSapId);
				userStoreCache = new UserStoreCache(userStoreList);
				map.put(key, new UserStoreCache(userStoreList));
			}
			return userStoreCache.getStoreList();
		} catch (RuntimeException re) {
			LOGGER.error("获取用户门店权限失败",re);
			throw new RuntimeException("获取用户门店权限失败:"+re.getMessage());
		}
	}
	
	/**
	 * 根据登录用户ID获取授权的供应商
	 * @param loginId
	 * @return List<UserVender>
	 */
	public List<UserVender> getUserVenderCacheByLoginId(int loginId){
		try {
			Assert.notNull(appClientService,"请配置好appClientService");
			Assert.isTrue(loginId>0,"用户登录ID不正确");
			// Vendor lists live in venderMap under the bare login id, apart from the store map,
			// with the same ten-minute expiry.
			UserVenderCache userVenderCache = venderMap.get(loginId+"");
			if(userVenderCache == null || System.currentTimeMillis()-userVenderCache.getCacheTime()>aliveTime){
				List<UserVender> userVenderList = queryUserVender(loginId);
				userVenderCache = new UserVenderCache(userVenderList);
				venderMap.put(loginId+"", new UserVenderCache(userVenderList));
			}
			return userVenderCache.getVenderList();
		} catch (RuntimeException re) {
			LOGGER.error("获取用户门店权限失败",re);
			throw new RuntimeException("获取用户门店权限失败:"+re.getMessage());
		}
	}
	
	/**
	 * 根据登陆用户Id获取用户所拥有的 门店权限List，合并为以逗号隔开的门店Id
	 *
	 * @param loginId 登陆用户Id
	 * @return
	 */
	public String getUserStoreIdsByLoginId(int loginId){
		return getUserStoreByLoginId(loginId,false,null,null);
	}
	
	/**
	 * 根据登陆用户Id获取用户所拥有的 门店权限List，合并为以逗号隔开的门店sapId
	 *
	 * @param loginId 登陆用户Id
	 * @return
	 */
	@Deprecated
	public String getUserStoreSapIdsByLoginId(int loginId){
		// Same as getUserStoreIdsByLoginId, except that each entry is a quoted sap id, e.g.
		// "'A1','B2'".
		return getUserStoreByLoginId(loginId,true,null,null);
	}
	
	/**
	 * 根据登陆用户Id获取用户所拥有的指定供应商门店权限List，合并为以逗号隔开的门店sapId
	 *
	 * @param loginId 登陆用户Id
	 * @return
	 */
	@Deprecated
	public String getUserStoreSapIdsByLoginIdAndVenderId(int loginId,Integer venderId,String venderSapId){
		return getUserStoreByLoginId(loginId, true, venderId, venderSapId);
	}
	
	/**
	 * 根据登陆用户Id获取用户所拥有的指定供应商门店权限List，合并为以逗号隔开的门店erpStoreId
	 *
	 * @param loginId 登陆用户Id
	 * @return
	 */
	public String getUserErpStoreIdsByLoginIdAndVenderId(int loginId,Integer venderId,String venderSapId){
		return getUserStoreByLoginId(loginId,false,venderId,venderSapId);
	}
	
	/**
	 * 根据登陆用户Id获取用户所拥有的指定供应商门店权限List，合并为以逗号隔开的门店Id或门店sapId
	 *
	 * @param loginId 登陆用户Id
	 * @param isSapId 是否获取门店sapId
	 * @return
	 */
	private String getUserStoreByLoginId(int loginId,boolean isSapId,Integer venderId,String venderSapId){
		StringBuffer ids = new StringBuffer();
		List<UserStore> storeList = null;
		// With no vendor value the plain per-user cache is read; otherwise the vendor-scoped key
		// is used.
		if(venderId == null && venderSapId == null){
			storeList = getUserStoreCacheByLoginId(loginId);
		}else{
			storeList = getUserStoreCacheByLoginIdAndVenderId(loginId,venderId,venderSapId);
		}
		
		if(CollectionUtils.isNotEmpty(storeList)){
			for (UserStore userStore : storeList) {
				// Sap ids are wrapped in single quotes and ids are appended bare: ids 3 and 5 give
				// "3,5", sap ids A1 and B2 give "'A1','B2'".
				if(isSapId){
					ids.append("'");
					ids.append(userStore.getSap_id());
					ids.append("'");
				}else{
					ids.append(userStore.getId());
				}
				ids.append(",");
			}
			// Each element is followed by a comma, so the last character is dropped; the non-empty
			// check guarantees at least one element.
			return ids.substring(0,ids.length() - 1);
		}
		// A null or empty list yields an empty string, not null.
		return "";
	}
	
	
	/**
	 * 通过用户登录Id判断用户对门店Id的权限
	 *
	 * @param loginId 登录用户Id
	 * @param storeId 门店id
	 * @return
	 */
	public boolean havePermissionByStoreId(int loginId,int storeId){
		// These asserts sit outside any catch, so bad arguments throw IllegalArgumentException
		// directly instead of the wrapped exception the getters throw.
		Assert.isTrue(loginId>0,"用户登录ID不正确");
		Assert.isTrue(storeId>0,"门店ID不正确");
		// Null vendor values build the bare "loginId" key, the same entry
		// getUserStoreCacheByLoginId uses.
		List<UserStore> userStoreList =  this.getUserStoreCacheByLoginIdAndVenderId(loginId,null,null);
		if(userStoreList!=null && userStoreList.size()!=0){
			for(UserStore userStore : userStoreList){
				// Matches on the numeric store id and returns at the first hit.
				if(userStore.getId().intValue() == storeId){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * 通过用户登录Id判断用户对供应商Id的权限
	 *
	 * @param loginId 登录用户Id
	 * @param venderId 供应商Id
	 * @return
	 */
	public boolean havePermissionByVenderId(int loginId,int venderId){
		Assert.isTrue(loginId>0,"用户登录ID不正确");
		Assert.isTrue(venderId>0,"商家Id不正确");
		// Reads the vendor cache, which refreshes independently of the store cache.
		List<UserVender> userVenderList =  this.getUserVenderCacheByLoginId(loginId);
		if(userVenderList!=null && userVenderList.size()!=0){
			for(UserVender userVender : userVenderList){
				if(userVender.getVenderId().intValue() == venderId){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * 通过用户登录Id判断用户对门店sapId的权限
	 *
	 * @param loginId 登录用户Id
	 * @param sapId 门店Sap
	 * @return
	 */
	public boolean havePermissionBySapId(int loginId,String sapId){
		Assert.isTrue(loginId>0,"用户登录ID不正确");
		Assert.hasText(sapId,"门店sapId不正确");
		List<UserStore> userStoreList =  this.getUserStoreCacheByLoginIdAndVenderId(loginId,null,null);
		if(userStoreList!=null && userStoreList.size()!=0){
			for(UserStore userStore : userStoreList){
				// Sap ids are compared by exact, case-sensitive string equality.
				if(userStore.getSap_id().equals(sapId)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	private List<UserStore> queryUserStore(int loginId,Integer venderId,String venderSapId){
		// Parameters go out as strings; vendor filters are added only when non-null, so with both
		// null the request carries loginId alone.
		AppParams params = new AppParams(STORE_METHOD_NAME);
		params.put("loginId", loginId+"");
		if(venderId != null){
			params.put("venderId", venderId+"");
		}
		if(venderSapId != null){
			params.put("venderSapId", venderSapId);
		}
		HttpResult httpResult = appClientService.request(params);
		// Success is decided by comparing the response code with ErpResultEnum.SUCCESS; getData()
		// is turned into a JSON string and parsed back as a list of UserStore.
		if(httpResult.getCode().equals(ErpResultEnum.SUCCESS.getCode())){
			String jsonStr = JSON.toJSONString(httpResult.getData());
			return JSON.parseArray(jsonStr, UserStore.class);
		}else{
			LOGGER.error("获取用户门店权限失败. code:"+httpResult.getCode()+" , result : "+httpResult.getResult());
			// Non-success codes are logged and thrown; the public getters catch and rewrap this
			// exception.
			throw new RuntimeException("获取用户门店权限失败. code:"+httpResult.getCode()+" , result : "+httpResult.getResult());
		}
	}
	
	private List<UserVender> queryUserVender(int loginId){
		// Same request flow as queryUserStore, but only loginId is sent and the data is parsed
		// into UserVender objects.
		AppParams params = new AppParams(VENDER_METHOD_NAME);
		params.put("loginId", loginId+"");
		HttpResult httpResult = appClientService.request(params);
		if(httpResult.getCode().equals(ErpResultEnum.SUCCESS.getCode())){
			String jsonStr = JSON.toJSONString(httpResult.getData());
			return JSON.parseArray(jsonStr, UserVender.class);
		}else{
			LOGGER.error("获取用户门店权限失败. code:"+httpResult.getCode()+" , result : "+httpResult.getResult());
			throw new RuntimeException("获取用户门店权限失败. code:"+httpResult.getCode()+" , result : "+httpResult.getResult());
		}
	}

}
