/*
 * Matches passengers of the current order's outbound ticket items to stored ticket types and
 * answers queries about passengers still unmarked. Every query goes through getCurrentList, which
 * returns null when there is no order or no departure package. Each passenger's marked flag and
 * note carry the state: assignSeats sets them, releaseReservation unmarks, and the lookups find a
 * passenger by note and read its item's group ids or first FieldRule.
 */
package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;
import hu.alvivia.vonatinfo2.model.AppState;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.FieldRule;
import hu.alvivia.vonatinfo2.model.IdPair;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketPackage;
import hu.alvivia.vonatinfo2.model.TicketVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SeatAssigner
{
	private static String selectedStation = "";
	
	public static String getSelectedStation()
	{
		return selectedStation;
	}
	
	public static void setSelectedStation(String selectedStation)
	{
		SeatAssigner.selectedStation = selectedStation;
	}
	
	/**
	 * Beállítja vagy visszaállítja az utasokhoz tartozó helyreservációkat.
	 * 
	 * @param resetOnly
	 *            ha true, akkor csak visszaállításról van szó
	 */
	public static void assignSeats(boolean resetOnly)
	{
		// With resetOnly false the loop runs twice: the first pass assigns, the second sets every
		// marked flag back to false while notes, group ids and the ids added to items stay. With
		// resetOnly true only the clearing pass runs.
		boolean clearOnly = resetOnly;
		
		ArrayList<String> usedTickets;
		
		do
		{
			usedTickets = new ArrayList<String>();
			
			List<TicketItem3> iList = getCurrentList();
			
			if (iList != null)
			{
				for (TicketItem3 item : iList)
				{
					List<Passenger2> passengers = getItems(item);
					Iterator<Passenger2> pItemIter = passengers.iterator();
					
					// count is the passenger's index in its item and picks the matching group id
					// entry in assignPlace.
					int count = 0;
					
					while (pItemIter.hasNext())
					{					
						Passenger2 passengerItem = pItemIter.next();
						
						// Skipped ticket names are kept per passenger only, so one passenger's
						// skips do not affect the next.
						usedTickets.clear();
						
						if (clearOnly)
						{
							passengerItem.setMarked(false);
						}
						else
						{
							assignPlace(item, passengerItem, count, usedTickets);
						}
						
						count++;
					}
				}
			}

			if (!resetOnly)
			{				
				if (clearOnly)
				{
					break;
				}
				else
				{
					clearOnly = true;
				}
			}
			else
			{
				break;
			}			
		} while (true);
	}
	
	/**
	 * Scans the stored tickets with stock in order and marks the passenger at the first one whose
	 * type code and discount ids match and whose quantity covers the passenger's position.
	 */
	private static void assignPlace(TicketItem3 trItem, Passenger2 passengerItem, int count, ArrayList<String> usedTickets)
	{
		int usedTicketsCount = 0;
		
		List<TicketVO> availableTickets = PassengerStore.fetchAllPassengers2(false);
		List<PassengerTypeVO> passengerTypes = PassengerTypeDao.loadPassengerTypes();

		// The second part of this passenger's group id is the position checked below, reduced as
		// matching tickets are skipped.
		IdPair groupIds = new IdPair((String) trItem.getGroupIds().get(count));
		
		for (TicketVO ticketVO : availableTickets)
		{
			if (ticketVO.getQuantity() > 0)
			{				
				PassengerTypeVO type = RouteSearchLayout
				.findPassengerTypeById(passengerTypes, ticketVO.getType());
				
				if (type.getCode().equals(passengerItem.getPassengerType()))
				{
					ArrayList<String> discountIdentifiers = new ArrayList<String>();
					for (Discount discount : ticketVO.getDiscounts())
					{
						discountIdentifiers.add(discount.getIdentifier());
					}
					// ArrayList.equals only matches a list with the same ids in the same order.
					if (discountIdentifiers.equals(passengerItem.getDiscounts()))
					{					
						// Example: at position 3 a matching ticket of quantity 2 fails 4 <= 2, so
						// its name is recorded and the position drops to 1; a later matching
						// ticket of quantity 2 passes 2 <= 2.
						if (groupIds.getSecond() + 1 <= ticketVO.getQuantity() && !usedTickets.contains(ticketVO.getName()) && !passengerItem.isMarked())
						{
							passengerItem.setMarked(true);
							// The note joins the index among stocked tickets and the remaining
							// position, e.g. 2#1 for the third such ticket; the lookups search
							// passengers by this note.
							String markedPassengerKey = usedTicketsCount + "#" + groupIds.getSecond();							
							passengerItem.setNote(markedPassengerKey);
							passengerItem.setGroupId((String) trItem.getGroupIds().get(count));
							
							trItem.addSelectedId(markedPassengerKey);							
						}
						else
						{
							usedTickets.add(ticketVO.getName());
							groupIds.setSecond(groupIds.getSecond() - ticketVO.getQuantity());
						}
					}
				}

				// Counts every ticket with stock, matching or not.
				usedTicketsCount++;
			}
		}
	}
	
	public static String getFirstUnassignedId()
	{
		List<TicketItem3> currentList = getCurrentList();
		
		for (TicketItem3 trItem : currentList)
		{
			List<Passenger2> passengers = trItem.getPassengers();
			
			/*The first unmarked passenger with a group id gets returned*/
			int count = 0;
			for (Passenger2 passenger : passengers)
			{
				if (!passenger.isMarked() && trItem.getGroupIds().get(count) != null)
				{
					return passenger.getNote();
				}
				
				count++;
			}
		}
		
		return "";
	}
	
	/**
	 * Walks items and passengers from last to first and unmarks each marked passenger whose note
	 * equals placesKey, blanking its personal fields; the note stays, so the unmarked lookups can
	 * still find it.
	 */
	public static void releaseReservation(String placesKey)
	{
		List<TicketItem3> currentList = getCurrentList();

		if (currentList != null)
		{
			for(int i = currentList.size() - 1; i >= 0; i--)
			{
				List<Passenger2> passengerItems = getItems(currentList.get(i));
				
				for (int j = passengerItems.size() - 1; j >= 0; j--)
				{
					Passenger2 passengerItem = passengerItems.get(j);
					boolean lastRemovedFound = false;

					TicketItem3 item = currentList.get(i);
					// A null passenger slot sets the flag, so the check below does not dereference
					// it.
					if (item == null
							|| item.getPassengers().get(j) == null)
					{
						lastRemovedFound = true;
					}

					if (!lastRemovedFound && passengerItem.isMarked()
							&& passengerItem.getNote().equals(placesKey))
					{
						passengerItem.setMarked(false);
						passengerItem.setGroupId("");
						passengerItem.setName("");
						passengerItem.setBirthDate("");
						passengerItem.setIdNumber("");
						passengerItem.setIdType("");
					}
				}
			}
		}
	}
	
	/**
	 * Only the first unmarked passenger counts: true when its group id entry and its item's extra
	 * data both exist; false with no order or none unmarked.
	 */
	public static boolean isFirstUnassignedReady()
	{
		List<TicketItem3> currentList = getCurrentList();

		if (currentList != null)
		{
			for (TicketItem3 lastItem : currentList)
			{
				List<Passenger2> passengerItems = getItems(lastItem);
				int j = 0;

				for (Passenger2 passengerItem : passengerItems)
				{
					if (!passengerItem.isMarked())
					{
						return lastItem.getGroupIds().get(j) != null
								&& lastItem.getExtraData() != null;
					}
					j++;
				}
			}
		}

		return false;
	}
	
	/**
	 * Matches passengers released by releaseReservation, which are unmarked but keep their note.
	 */
	public static boolean hasOpenReservation(String placesKey)
	{
		List<TicketItem3> currentList = getCurrentList();
		
		if (currentList != null)
		{
			for (TicketItem3 it : currentList)
			{
				List<Passenger2> passengerItems = getItems(it);
				
				for (Passenger2 pIt : passengerItems)
				{
					if (!pIt.isMarked() && pIt.getNote().equals(placesKey)
							&& it.getExtraData() != null)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * @return true, ha minden utas meg van jelölve
	 */
	public static boolean allAssigned()
	{
		List<TicketItem3> list = getCurrentList();
		
		if (list != null)
		{
			for (TicketItem3 it : list)
			{				
				List<Passenger2> passengerItems = getItems(it);
				
				for (Passenger2 pIt : passengerItems)
				{
					if (!pIt.isMarked())
					{
						return false;
					}
				}
			}
		}
		
		// With no current order the result is true, as nothing is unmarked.
		return true;
	}
	
	/**
	 * @return az első tétel kódja, amelynek csoportazonosítói között szerepel
	 *         a megadott azonosító, üres szöveg egyébként
	 */
	public static String getSeatLabelFor(String unassigedID)
	{
		List<TicketItem3> currentList = getCurrentList();
		
		for (TicketItem3 trItem : currentList)
		{
			// Only the first FieldRule is read; an item whose code there is null is passed over.
			if (trItem.getGroupIds().contains(unassigedID) && trItem.getExtraData() != null && ((FieldRule) trItem.getExtraData().get(0)).getCode() != null)
			{
				return ((FieldRule) trItem.getExtraData().get(0)).getCode();
			}
		}
		
		return "";
	}	
	
	public static String getTicketCodeFor(String markedPassenger)
	{
		List<TicketItem3> currentList = getCurrentList();
		String seatLabel = null;
		
		if (currentList != null && currentList.size() > 0)
		{
			for (TicketItem3 trItem : currentList)
			{
				List<Passenger2> pItems = getItems(trItem);
				
				for (Passenger2 pIt : pItems)
				{
					if (!pIt.isMarked() && pIt.getNote() != null && markedPassenger != null && pIt.getNote().equals(markedPassenger))
					{
						if (trItem.getExtraData() != null && ((FieldRule) trItem.getExtraData().get(0)).getName() != null)
						{
							seatLabel = ((FieldRule) trItem.getExtraData().get(0)).getName();
							break;
						}
					}
				}
				
				// The inner break only leaves the passenger loop, so this check stops the item
				// loop too.
				if (seatLabel != null)
				{
					break;
				}
			}
		}
		
		return seatLabel != null ? seatLabel.toString() : "";
	}
	
	/**
	 * @param markedPassenger
	 * 		jelölt utas azonosítója
	 * @return a tétel kódja, ha a megadott azonosítójú utas nincs megjelölve,
	 *         üres szöveg egyébként
	 */
	public static String getTicketNameFor(String markedPassenger)
	{
		List<TicketItem3> currentList = getCurrentList();

		for (TicketItem3 it : currentList)
		{
			List<Passenger2> pItems = getItems(it);
			for (Passenger2 pIt : pItems)
			{
				if (!pIt.isMarked() && pIt.getNote().equals(markedPassenger))
				{
					if (it.getExtraData() != null)
					{
						return ((FieldRule) it.getExtraData().get(0)).getCode();
					}
				}
			}
		}

		return "";
	}
	
	public static List<Passenger2> getItems(TicketItem3 trItem)
	{
		if (trItem != null)
		{
			return trItem.getPassengers();
		}
		
		return null;
	}
	
	public static List<TicketItem3> getCurrentList()
	{
		AppState routeSearchState = null;
		TicketPackage oda = null;
		List<TicketItem3> resultList = null;
		
		routeSearchState = VonatInfo.getCurrentOrder();
		
		if (routeSearchState != null)
		{
			oda = VonatInfo.getCurrentOrder().getDeparture();
		}
		
		if (oda != null)
		{
			resultList = oda.getTickets();
		}
				
		return resultList;
	}

	/**
	 * The latest validity end (ErvVeg) among the current tickets, the date a pass certificate
	 * must be valid until; 0 when there is none.
	 */
	public static long getTripDate()
	{
		// Starts at 0, so tickets with no end or a non-positive one leave the result 0.
		long latest = 0;
		List<TicketItem3> tickets = getCurrentList();
		
		if (tickets != null)
		{
			for (TicketItem3 ticket : tickets)
			{
				if (ticket.getValidTo() != null && ticket.getValidTo() > latest)
				{
					latest = ticket.getValidTo();
				}
			}
		}
		
		return latest;
	}

	/**
	 * The extra data fields of the first current ticket that belongs to the group; null when
	 * there is none.
	 */
	public static List<FieldRule> getDataTypes(String groupId)
	{
		List<TicketItem3> tickets = getCurrentList();
		
		if (tickets != null)
		{
			for (TicketItem3 ticket : tickets)
			{
				if (ticket.getGroupIds() != null && ticket.getGroupIds().contains(groupId))
				{
					return ticket.getExtraData();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The group's first (or, with first false, second) extra data field as an item to be filled;
	 * null when the group's ticket has no such field.
	 */
	public static hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem getCardItem(String groupId, boolean first)
	{
		List<FieldRule> fields = getDataTypes(groupId);
		// Index 0 for the first field, 1 otherwise; a shorter list or a null entry yields null.
		int index = first ? 0 : 1;
		
		if (fields == null || fields.size() <= index || fields.get(index) == null)
		{
			return null;
		}
		
		hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem item = new hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem();
		item.setCode(fields.get(index).getCode());
		item.setTitle(fields.get(index).getName());
		item.setRequired(fields.get(index).getRequired());
		return item;
	}
}
