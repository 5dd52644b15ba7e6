package com.renvanex.passport;

/**
 * 账号的安全信息：已绑定的(binded)与正在绑定的(binging)手机或邮箱
 */
public class SecurityInfo {

	/**
	 * Setters store their argument by reference with no checks, and getters return null until set.
	 */
	private String sndaId;
	private Element bindedElement;
	/**
	 * Kept apart from bindedElement, so a bound and a pending target can exist together.
	 */
	private Element bingingElement;

	public String getSndaId() {
		return sndaId;
	}

	public void setSndaId(String sndaId) {
		this.sndaId = sndaId;
	}

	public Element getBindedElement() {
		return bindedElement;
	}

	public void setBindedElement(Element bindedElement) {
		this.bindedElement = bindedElement;
	}

	public Element getBingingElement() {
		return bingingElement;
	}

	public void setBingingElement(Element bingingElement) {
		this.bingingElement = bingingElement;
	}

	/**
	 * 一个手机号或邮箱及其验证信息
	 */
	public static class Element {
		/**
		 * Every field, times and IP included, stays an unparsed String.
		 */
		private String target;
		private String fromID;
		private String verifyType;
		private String validateTime;
		private String effectTime;
		private String lastUpdateIP;

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public String getFromID() {
			return fromID;
		}

		public void setFromID(String fromID) {
			this.fromID = fromID;
		}

		public String getVerifyType() {
			return verifyType;
		}

		public void setVerifyType(String verifyType) {
			this.verifyType = verifyType;
		}

		public String getValidateTime() {
			return validateTime;
		}

		public void setValidateTime(String validateTime) {
			this.validateTime = validateTime;
		}

		public String getEffectTime() {
			return effectTime;
		}

		public void setEffectTime(String effectTime) {
			this.effectTime = effectTime;
		}

		public String getLastUpdateIP() {
			return lastUpdateIP;
		}

		public void setLastUpdateIP(String lastUpdateIP) {
			this.lastUpdateIP = lastUpdateIP;
		}
	}
}
