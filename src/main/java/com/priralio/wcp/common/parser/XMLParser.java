/*
 * Parses XMPP stanza strings (iq, jingle, presence and error elements) with a namespace-aware
 * XmlPullParser and returns a model object, a string or a string pair. Every method builds its own
 * parser, walks events to END_DOCUMENT and reads attributes from chosen start tags, so when a tag
 * repeats, the last occurrence wins unless the method stops early. sessionInitiate writes the
 * create-offer flag, owner id and callee id into UrlConstants, and makeToMessage and sdpFromOffer
 * read them back, so sessionInitiate must run first. Exceptions are caught and printed, and the
 * result keeps the values reached so far.
 */
package com.priralio.wcp.common.parser;

import com.priralio.wcp.common.model.CalleeAcceptModel;
import com.priralio.wcp.common.model.CandidateRecvModel;
import com.priralio.wcp.common.model.RoomEnteringRequestModel;
import com.priralio.wcp.common.model.SDPRecvModel;
import com.priralio.wcp.common.model.SessionInitiateModel;
import com.priralio.wcp.common.provider.UrlConstants;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

	private static final String LOG_TAG = "XMLParser";

	/**
	 * Reads the iq addressing and jingle session attributes. The offer-related attributes are read
	 * only when UrlConstants.getIsCreateOffer() is true, and the same flag decides whether
	 * UrlConstants is filled or reset to empty strings.
	 */
	public static SessionInitiateModel sessionInitiate(String xml) {

		SessionInitiateModel sessionInitiateModel = new SessionInitiateModel();

		String iqFrom = "";
		String iqId = "";
		String iqTo = "";
		String jingleSid = "";
		String jingleBusy = "";
		String jingleBusyUsers = "";
		String jingleCreateOffer = "";
		String jingleOwnerId = "";
		String jingleCalleeId = "";
		String cameraExists = "";
		String callType = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, getName() returns the local name, and
			// getAttributeValue(null, name) matches attributes without a namespace prefix.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("iq")) {
						// getAttributeValue returns null for an absent attribute, so these fields
						// can become null and not stay "".
						iqFrom = parser.getAttributeValue(null, "from");
						iqId = parser.getAttributeValue(null, "id");
						iqTo = parser.getAttributeValue(null, "to");
					} else if (parser.getName().equalsIgnoreCase("jingle")) {
						jingleSid = parser.getAttributeValue(null, "sid");
						jingleBusy = parser.getAttributeValue(null, "busy");
						jingleBusyUsers = parser.getAttributeValue(null, "busy-users");

						// The flag is checked again after the loop, so it must not change while
						// parsing. Otherwise the fields read here and the branch taken below could
						// disagree.
						if (UrlConstants.getIsCreateOffer()) {
							jingleCreateOffer = parser.getAttributeValue(null, "createOffer");
							jingleOwnerId = parser.getAttributeValue(null, "ownerId");
							jingleCalleeId = parser.getAttributeValue(null, "calleeId");
							cameraExists = parser.getAttributeValue(null, "cameraExists");
							callType = parser.getAttributeValue(null, "callType");
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			sessionInitiateModel.setFrom(iqFrom);
			sessionInitiateModel.setId(iqId);
			sessionInitiateModel.setTo(iqTo);
			sessionInitiateModel.setSid(jingleSid);
			sessionInitiateModel.setBusy(jingleBusy);
			sessionInitiateModel.setBusyUsers(jingleBusyUsers);

			if (UrlConstants.getIsCreateOffer()) {
				// UrlConstants is updated before makeToMessage runs, because makeToMessage reads
				// the create-offer flag and the owner and callee ids from it.
				UrlConstants.setCreateOffer(jingleCreateOffer);
				UrlConstants.setOwnerId(jingleOwnerId);
				UrlConstants.setCalleeId(jingleCalleeId);

				sessionInitiateModel.setCreateOffer(jingleCreateOffer);
				sessionInitiateModel.setOwnerId(jingleOwnerId);
				sessionInitiateModel.setCalleeId(jingleCalleeId);
				sessionInitiateModel.setCameraExists(cameraExists);
				sessionInitiateModel.setCallType(callType);
				sessionInitiateModel.setFromMessage(iqTo);
				sessionInitiateModel.setToMessage(makeToMessage(iqTo));
			} else {
				// With offers disabled, the shared values are cleared so that later calls to
				// makeToMessage or sdpFromOffer do not see ids from an earlier session.
				UrlConstants.setCreateOffer("");
				UrlConstants.setOwnerId("");
				UrlConstants.setCalleeId("");

				sessionInitiateModel.setCreateOffer("");
				sessionInitiateModel.setOwnerId("");
				sessionInitiateModel.setCalleeId("");
				sessionInitiateModel.setFromMessage("");
				sessionInitiateModel.setToMessage("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return sessionInitiateModel;
	}

	/**
	 * Keeps everything from the first '@' of txt onward and puts the callee id in front of it when
	 * the stored create-offer flag is "true" (any case), otherwise the owner id. E.g. txt
	 * "o1@conf/r" with callee "c1" and flag "true" gives "c1@conf/r". A txt with no '@' makes
	 * substring(-1) throw.
	 */
	private static String makeToMessage(String txt) {
		String domain = txt.substring(txt.indexOf("@"));
		String toMessage = "";

		if (UrlConstants.getCreateOffer().equalsIgnoreCase("true")) {
			toMessage = UrlConstants.getCalleeId() + domain;
		} else {
			toMessage = UrlConstants.getOwnerId() + domain;
		}
		return toMessage;
	}

	/**
	 * Reads only the camera and call-type attributes of the jingle element. Both become null when
	 * the attributes are missing.
	 */
	public static CalleeAcceptModel calleeAccept(String xml) {

		CalleeAcceptModel calleeAcceptModel = new CalleeAcceptModel();

		String cameraExists = "";
		String callType = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("jingle")) {
						cameraExists = parser.getAttributeValue(null, "cameraExists");
						callType = parser.getAttributeValue(null, "callType");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			calleeAcceptModel.setCameraExists(cameraExists);
			calleeAcceptModel.setCallType(callType);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return calleeAcceptModel;
	}

	/**
	 * Collects addressing, the jingle initiator and sid, and the sdp element's text. The raw xml
	 * is also handed to the model's constructor.
	 */
	public static SDPRecvModel sdpRecv(String xml) {

		SDPRecvModel sdpRecvModel = new SDPRecvModel(xml);

		String iqFrom = "";
		String iqId = "";
		String iqTo = "";
		String jingleInitiator = "";
		String jingleSid = "";
		String sdpContent = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("iq")) {
						iqFrom = parser.getAttributeValue(null, "from");
						iqId = parser.getAttributeValue(null, "id");
						iqTo = parser.getAttributeValue(null, "to");
					} else if (parser.getName().equalsIgnoreCase("jingle")) {
						jingleInitiator = parser.getAttributeValue(null, "initiator");
						jingleSid = parser.getAttributeValue(null, "sid");
					} else if (parser.getName().equalsIgnoreCase("sdp")) {
						// nextText() returns the element's text and leaves the parser on its end
						// tag, which the following next() skips.
						sdpContent = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			sdpRecvModel.setFrom(iqFrom);
			sdpRecvModel.setId(iqId);
			sdpRecvModel.setTo(iqTo);
			sdpRecvModel.setInitiator(jingleInitiator);
			sdpRecvModel.setSid(jingleSid);
			sdpRecvModel.setSdp(sdpContent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return sdpRecvModel;
	}

	/**
	 * Builds an SDP model addressed from callee to owner, using the ids in UrlConstants and the
	 * domain of the iq's "to". The iq "from" is read but not used in the result.
	 */
	public static SDPRecvModel sdpFromOffer(String xml) {

		SDPRecvModel sdpRecvModel = new SDPRecvModel(xml);

		String iqFrom = "";
		String iqTo = "";
		String jingleInitiator = "";
		String jingleSid = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("iq")) {
						iqFrom = parser.getAttributeValue(null, "from");
						iqTo = parser.getAttributeValue(null, "to");
					} else if (parser.getName().equalsIgnoreCase("jingle")) {
						jingleInitiator = parser.getAttributeValue(null, "initiator");
						jingleSid = parser.getAttributeValue(null, "sid");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			// The id is a fixed string, not the stanza's own id.
			sdpRecvModel.setId("kid_create_offer_from_owner");

			// The domain keeps everything from '@' on. E.g. iqTo "x@conf/1" with callee "c1" and
			// owner "o1" gives from "c1@conf/1" and to "o1@conf/1".
			String domain = iqTo.substring(iqTo.indexOf("@"));
			String from = UrlConstants.getCalleeId() + domain;
			String to = UrlConstants.getOwnerId() + domain;
			sdpRecvModel.setFrom(from);
			sdpRecvModel.setTo(to);

			sdpRecvModel.setInitiator(jingleInitiator);
			sdpRecvModel.setSid(jingleSid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return sdpRecvModel;
	}

	/**
	 * Returns the addressing, the jingle attributes and one ICE candidate with its sdpMLineIndex
	 * and sdpMid.
	 */
	public static CandidateRecvModel candidateRecv(String xml) {

		CandidateRecvModel candidateRecvModel = new CandidateRecvModel();

		String iqFrom = "";
		String iqId = "";
		String iqTo = "";
		String jingleInitiator = "";
		String jingleSid = "";
		String sdpMLineIndex = "";
		String sdpMid = "";
		String candidate = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			// Only the first candidate element is read
			parseLoop:
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("iq")) {
						iqFrom = parser.getAttributeValue(null, "from");
						iqId = parser.getAttributeValue(null, "id");
						iqTo = parser.getAttributeValue(null, "to");
					} else if (parser.getName().equalsIgnoreCase("jingle")) {
						jingleInitiator = parser.getAttributeValue(null, "initiator");
						jingleSid = parser.getAttributeValue(null, "sid");
					} else if (parser.getName().equalsIgnoreCase("candidate")) {
						sdpMLineIndex = parser.getAttributeValue(null, "sdpMLineIndex");
						sdpMid = parser.getAttributeValue(null, "sdpMid");
						candidate = parser.nextText();
						// The labeled break leaves the loop right after the first candidate.
						// Elements after it, including a later iq or jingle, are never read.
						break parseLoop;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			candidateRecvModel.setFrom(iqFrom);
			candidateRecvModel.setId(iqId);
			candidateRecvModel.setTo(iqTo);
			candidateRecvModel.setInitiator(jingleInitiator);
			candidateRecvModel.setSid(jingleSid);
			candidateRecvModel.setSdpMLineIndex(sdpMLineIndex);
			candidateRecvModel.setSdpMid(sdpMid);
			candidateRecvModel.setCandidate(candidate);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return candidateRecvModel;
	}

	/**
	 * Reads the iq addressing and two attributes of the x element, "to-occupants" and "occupants",
	 * into the room-entering model.
	 */
	public static RoomEnteringRequestModel makeRoomEntering(String xml) {

		RoomEnteringRequestModel roomEnteringRequestModel = new RoomEnteringRequestModel();

		String iqFrom = "";
		String iqId = "";
		String iqTo = "";
		String xmlnsx = "";
		String occuntants = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("iq")) {
						iqFrom = parser.getAttributeValue(null, "from");
						iqId = parser.getAttributeValue(null, "id");
						iqTo = parser.getAttributeValue(null, "to");
					} else if (parser.getName().equalsIgnoreCase("x")) {
						xmlnsx = parser.getAttributeValue(null, "to-occupants");
						occuntants = parser.getAttributeValue(null, "occupants");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			roomEnteringRequestModel.setFrom(iqFrom);
			roomEnteringRequestModel.setId(iqId);
			roomEnteringRequestModel.setTo(iqTo);
			roomEnteringRequestModel.setToOccupants(xmlnsx);
			roomEnteringRequestModel.setOccupantStatus(occuntants);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return roomEnteringRequestModel;
	}

	/**
	 * Returns the part of the presence "from" between the first '/' and the first '$'. E.g.
	 * "room@conf/alice$1" gives "alice". With no '/', the part starts at index 0. With no '$' or
	 * no "from", the substring throws, and "" is returned.
	 */
	public static String presenceUnavailableFrom(String xml) {
		String presenceUnavailableFrom = "";
		String jid = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("presence")) {
						jid = parser.getAttributeValue(null, "from");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			presenceUnavailableFrom = jid.substring(jid.indexOf("/") + 1, jid.indexOf("$"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return presenceUnavailableFrom;
	}

	/**
	 * Returns the presence "to" up to its first '$'. E.g. "bob$x@host" gives "bob". A missing '$'
	 * or "to" attribute makes this throw, and the result stays "".
	 */
	public static String presenceUnavailableTo(String xml) {
		String presenceUnavailableTo = "";
		String jid = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("presence")) {
						jid = parser.getAttributeValue(null, "to");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			presenceUnavailableTo = jid.substring(0, jid.indexOf("$"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return presenceUnavailableTo;
	}

	/**
	 * Uses the same extraction as presenceUnavailableFrom: the text between the first '/' and the
	 * first '$' of the presence "from", or "" on failure.
	 */
	public static String presenceJoinRoomFrom(String xml) {
		String presenceJoinRoomFrom = "";
		String jid = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("presence")) {
						jid = parser.getAttributeValue(null, "from");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			presenceJoinRoomFrom = jid.substring(jid.indexOf("/") + 1, jid.indexOf("$"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return presenceJoinRoomFrom;
	}

	/**
	 * Uses the same extraction again: the text between '/' and '$' of the last presence element's
	 * "from", or "" when that cannot be taken.
	 */
	public static String presenceFrom(String xml) {
		String presenceFrom = "";
		String jid = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("presence")) {
						jid = parser.getAttributeValue(null, "from");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

			presenceFrom = jid.substring(jid.indexOf("/") + 1, jid.indexOf("$"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return presenceFrom;
	}

	/**
	 * Stops at the first item element and returns its "jid" up to the first '$'. E.g.
	 * "carol$2@host" gives "carol".
	 */
	public static String presenceSendUser(String xml) {
		String presenceSendUser = "";
		String jid = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("item")) {
						jid = parser.getAttributeValue(null, "jid");
						// Returning from inside the try means a jid without '$' or without a "jid"
						// attribute throws, which ends in the catch and gives "".
						return jid.substring(0, jid.indexOf("$"));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only when no item element was found or parsing failed.
		return presenceSendUser;
	}

	/**
	 * Returns the "action" attribute of the last jingle element. This is "" when there is none, or
	 * null when that element has no action.
	 */
	public static String mixerConnected(String xml) {
		String action = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("jingle")) {
						action = parser.getAttributeValue(null, "action");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return action;
	}

	/**
	 * Returns a two-element array: the error's "code" attribute, then the name of the element that
	 * follows it.
	 */
	public static String[] errorCode(String xml) {
		String code = "";
		String error = "";
		// The entries start as null, and both stay null if parsing fails before the assignments
		// after the loop.
		String[] mList = new String[2];
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("error")) {
						code = parser.getAttributeValue(null, "code");
						// The error condition is the name of the element following <error>
						parser.next();
						// The condition element must follow <error> directly. Any text in between,
						// even whitespace, makes next() stop on a TEXT event, for which getName()
						// returns null.
						error = parser.getName();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}
			mList[0] = code;
			mList[1] = error;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mList;
	}

	/**
	 * Returns the "busy-users" attribute of the last jingle element, or "" when there is no jingle
	 * element.
	 */
	public static String callerId(String xml) {
		String busyUsers = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("jingle")) {
						busyUsers = parser.getAttributeValue(null, "busy-users");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return busyUsers;
	}
}
