/*
 * Keeps players frozen and harmless until they have logged in with a password and, when required,
 * typed a verification code. Joins and moves restore login from the stored last-login time while
 * it has not expired, and a join either skips the code or issues a new one into eCode and adds the
 * player to the code list. The chat handlers take password, registration and code entries;
 * passwords are stored and compared as the decimal hashCode of the chat message. The block, drop
 * and damage handlers cancel whenever the player is in code or missing from logged.
 */
package de.pelnotro.simpleauth.plugin;

import de.pelnotro.simpleauth.Authentification;
import de.pelnotro.simpleauth.BroadcastBreak;
import de.pelnotro.simpleauth.ServerTime;
import de.pelnotro.simpleauth.datahandling.SQLHandler;
import de.pelnotro.simpleauth.event.ECodeVerificationEvent;
import de.pelnotro.simpleauth.event.NewRegisterEntryEvent;
import de.pelnotro.simpleauth.event.PlayerLoginEvent;
import de.pelnotro.simpleauth.event.PlayerPreLoginEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Registered as a Bukkit listener; all state below belongs to the instance except the two static
 * lists.
 */
public class Listeners implements Listener{
	
	/**
	 * Read once at construction; "DE" selects German messages, any other value English.
	 */
	private String lang = Authentification.getInstance().getSelectedLanguage();
	/**
	 * logged marks players allowed to act, code marks players who still owe the verification code;
	 * every blocking handler checks both.
	 */
	private ArrayList<Player> logged = Authentification.getInstance().getLoggedPlayerList();
	private ArrayList<Player> code = Authentification.getInstance().getCodePlayerList();
	private String prefix = "§7[§eSimpleAuth§7] §8> §r";
	/**
	 * Source of the stored password, last login time and last code verification time, each looked
	 * up by UUID string.
	 */
	private SQLHandler handler = Authentification.getInstance().getPluginSQLConnection().getHandler();
	private BroadcastBreak bb;
	/**
	 * Passed to BroadcastBreak; onMove replaces it with an empty map for code-pending players but
	 * reuses it for players who are only not logged in.
	 */
	private HashMap<Player, Long> entrys = new HashMap<Player, Long>();
	/**
	 * Single timestamp shared by all players, reset after each throttled reminder in onMove.
	 */
	private Long time = System.currentTimeMillis();
	/**
	 * Code issued to each player at join, removed again at quit.
	 */
	private HashMap<Player, String> eCode = new HashMap<Player, String>();
	private ServerTime servertime = ServerTime.getNewInstance();
	/**
	 * loggers holds players whose next chat line is a password; regers holds names whose next chat
	 * line becomes a new password.
	 */
	public static ArrayList<Player> loggers = Authentification.loggers;
	public static ArrayList<String> regers = Authentification.regers;
	
	/**
	 * Each call builds a separate listener with its own eCode map and timer, so codes issued by
	 * one instance are not visible to another.
	 */
	@Deprecated
	public static Listeners getNewInstance() {
		return new Listeners();
	}
	
	@EventHandler
	public void onPreLogin(PlayerPreLoginEvent e) {
		// Queues the players so that onPasswordChat treats their next chat line as a password.
		loggers.addAll(e.getPreLoginContents());
		if(lang.equals("DE")) {
			e.getPlayer().sendMessage(prefix + "§eBitte gib dein Passwort im Chat ein!");
		}else {
			e.getPlayer().sendMessage(prefix + "§ePlease enter your password in the chat!");
		}
	}
	
	@EventHandler
	public void onPreReg(NewRegisterEntryEvent e) {
		regers.addAll(e.getEntryRegistrationContents());
		Player p = Bukkit.getPlayer(e.getEntry());
		if(lang.equals("DE")) {
			p.sendMessage(prefix + "§eBitte gib ein Passwort im Chat ein!");
		}else {
			p.sendMessage(prefix + "§ePlease enter a password in the chat!");
		}
	}
	
	@EventHandler
	public void onPasswordChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		// Fetched before branching and prefixed with "" so the stored value is compared as a
		// string.
		String password = "" + handler.getUserPassword(p.getUniqueId().toString());
		if(loggers != null && loggers.contains(p)) {
			e.setCancelled(true);
			// Matches when the stored value equals the message's hashCode, e.g. the message "a"
			// hashes to 97, so a stored "97" logs the player in.
			if(password.equals("" + e.getMessage().hashCode())) {
				// Removed before scheduling, so further chat lines are not taken as password
				// attempts.
				loggers.remove(p);
				PlayerLoginEvent event = new PlayerLoginEvent(p, password, Authentification.getInstance().getPluginSQLConnection());
				// Chat events can arrive off the main thread; runTask fires the login event and
				// updates lists on the server thread.
				Authentification.getInstance().getServer().getScheduler().runTask(Authentification.getInstance(), new Runnable() {
					
					@Override
					public void run() {
						Authentification.getInstance().getServer().getPluginManager().callEvent(event);
						// A cancelled login leaves the player out of logged, and since they were
						// already removed from loggers, a new pre-login is needed.
						if(event.isCancelled()) {
							return;
						}
						logged.add(p);
						// Keeps the password and last code verification, and sets the last login
						// time to now.
						handler.updateData(p.getUniqueId().toString(), handler.getUserPassword(p.getUniqueId().toString()), handler.getLastUserECodeVerification(p.getUniqueId().toString()), System.currentTimeMillis());
						if(lang.equals("DE")) {
							p.sendMessage(prefix + "§aErfolg!");
						}else {
							p.sendMessage(prefix + "§aSuccess!");
						}
					}
				});
			}else {
				if(lang.equals("DE")) {
					p.sendMessage(prefix + "§cDas eingegebene Passwort ist nicht korrekt!");
				}else {
					p.sendMessage(prefix + "§cThe entered password is not correct!");
				}
			}
		}else if(regers != null && regers.contains(p.getName())) {
			// The new password is stored as the hashCode of the message, the same form that
			// onPasswordChat compares.
			handler.insertEntry(p.getUniqueId().toString(), "" + e.getMessage().hashCode());
			regers.remove(p.getName());
			if(lang.equals("DE")) {
				p.sendMessage(prefix + "§aErfolg!");
			}else {
				p.sendMessage(prefix + "§aSuccess!");
			}
			// When the config option is set, the kick is scheduled on the main thread because this
			// handler may run asynchronously.
			if(Authentification.getInstance().getPluginConfig().loadConfiguration().getBoolean("Options.registration-kick")) {
				if(lang.equals("DE")) {
					Authentification.getInstance().getServer().getScheduler().runTask(Authentification.getInstance(), new Runnable() {
						
						@Override
						public void run() {
							p.kickPlayer(prefix + "§a§lDu hast dich erfolgreich registriert! \n §7Bitte betrete den Server neu!");
						}
					});
				}else {
					Authentification.getInstance().getServer().getScheduler().runTask(Authentification.getInstance(), new Runnable() {
						
						@Override
						public void run() {
							p.kickPlayer(prefix + "§a§lYou have registered successfully! \n §7Please rejoin the server!");
						}
					});
				}
			}
		}
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		String uuid = p.getUniqueId().toString();
		String tstr = Authentification.getInstance().getPluginConfig().loadConfiguration().getString("Options.login.expire");
		Long last = handler.getLastLogin(uuid);
		// The configured expiry string is turned into a duration through ServerTime; while the
		// last login is within it, the player counts as logged.
		Long duration = servertime.convertTimeValue(servertime.getTime(tstr), servertime.convertServerTimeType(tstr));
		if(!servertime.hasExpired(last, duration)) {
			if(!logged.contains(p)) {
				logged.add(p);
			}
		}
		tstr = Authentification.getInstance().getPluginConfig().loadConfiguration().getString("Options.verify-code.expire");
		last = handler.getLastUserECodeVerification(uuid);
		duration = servertime.convertTimeValue(servertime.getTime(tstr), servertime.convertServerTimeType(tstr));
		// A recent verification clears any pending code requirement.
		if(!servertime.hasExpired(last, duration)) {
			if(code.contains(p)) {
				code.remove(p);
			}
		}
		if(code.contains(p)) {
			// A fresh map each move, so BroadcastBreak starts from empty for code-pending players.
			entrys = new HashMap<Player, Long>();
			// Setting the target back to the origin keeps the player in place.
			e.setTo(e.getFrom());
			bb = new BroadcastBreak(p, time, entrys);
			if(bb.search()) {
				// When search succeeds, check(3000) decides whether a reminder is sent; if not,
				// the move is still blocked but no message goes out.
				if(!bb.check(3000)) {
					return;
				}
				bb.Pick();
				bb.Throw();
				// Restarts the shared timer only after a reminder was actually sent.
				time = System.currentTimeMillis();
				if(lang.equals("DE")) {
					p.sendMessage(prefix + "§aBitte gib den folgenden Code ein um dich zu verifizieren: §6" + eCode.get(p));
				}else {
					p.sendMessage(prefix + "§aPlease enter the following code to verify: §6" + eCode.get(p));
				}
			}else {
				bb.Throw();
				if(lang.equals("DE")) {
					p.sendMessage(prefix + "§aBitte gib den folgenden Code ein um dich zu verifizieren: §6" + eCode.get(p));
				}else {
					p.sendMessage(prefix + "§aPlease enter the following code to verify: §6" + eCode.get(p));
				}
			}
		}else {
			if(!logged.contains(p)){
				e.setTo(e.getFrom());
				bb = new BroadcastBreak(p, time, entrys);
				if(bb.search()) {
					if(!bb.check(3000)) {
						return;
					}
					bb.Pick();
					bb.Throw();
					time = System.currentTimeMillis();
					// Registered players are sent to /login, others to /register.
					if(handler.isRegistered(uuid)) {
						if(lang.equals("DE")) {
							p.sendMessage(prefix + "§cBitte melde dich zuerst an! (/login)");
						}else {
							p.sendMessage(prefix + "§cPlease login to continue! (/login)");
						}
					}else {
						if(lang.equals("DE")) {
							p.sendMessage(prefix + "§cDu bist noch nicht registriert! Bitte verwende §e/register §cum fortzufahren!");
						}else {
							p.sendMessage(prefix + "§cYou are not registered yet! Please use §e/register §cto continue!");
						}
					}
				}else {
					bb.Throw();
					if(handler.isRegistered(uuid)) {
						if(lang.equals("DE")) {
							p.sendMessage(prefix + "§cBitte melde dich zuerst an! (/login)");
						}else {
							p.sendMessage(prefix + "§cPlease login to continue! (/login)");
						}
					}else {
						if(lang.equals("DE")) {
							p.sendMessage(prefix + "§cDu bist noch nicht registriert! Bitte verwende §e/register §cum fortzufahren!");
						}else {
							p.sendMessage(prefix + "§cYou are not registered yet! Please use §e/register §cto continue!");
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		String uuid = p.getUniqueId().toString();
		String tstr = Authentification.getInstance().getPluginConfig().loadConfiguration().getString("Options.login.expire");
		Long last = handler.getLastLogin(uuid);
		Long duration = servertime.convertTimeValue(servertime.getTime(tstr), servertime.convertServerTimeType(tstr));
		if(!servertime.hasExpired(last, duration)) {
			logged.add(p);
		}
		tstr = Authentification.getInstance().getPluginConfig().loadConfiguration().getString("Options.verify-code.expire");
		last = handler.getLastUserECodeVerification(uuid);
		duration = servertime.convertTimeValue(servertime.getTime(tstr), servertime.convertServerTimeType(tstr));
		// A verification still within its expiry fires the event without a code and requires
		// nothing further.
		if(!servertime.hasExpired(last, duration)) {
			Bukkit.getPluginManager().callEvent(new ECodeVerificationEvent(p, null, false));
		}else {
			// The code is read back from the event after listeners have seen it, and stored even
			// if the event is cancelled.
			ECodeVerificationEvent event = new ECodeVerificationEvent(p, Authentification.createRandomCode(), true);
			Bukkit.getPluginManager().callEvent(event);
			eCode.put(p, event.getECode());
			// A cancelled event leaves the player out of code, so no code is demanded or prompted.
			if(event.isCancelled()) {
				return;
			}
			code.add(p);
			if(lang.equals("DE")) {
				p.sendMessage(prefix + "§aBitte gib den folgenden Code ein um dich zu verifizieren: §6" + eCode.get(p));
			}else {
				p.sendMessage(prefix + "§aPlease enter the following code to verify: §6" + eCode.get(p));
			}
		}
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// Cleared on quit so a later join starts with no login or code state from this session.
		if(logged.contains(p)) {
			logged.remove(p);
		}
		if(code.contains(p)) {
			code.remove(p);
		}
		eCode.remove(p);
	}
	
	/**
	 * Handles the same chat events as onPasswordChat; messages from players who are not logged in
	 * are hidden.
	 */
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		String uuid = p.getUniqueId().toString();
		String msg = e.getMessage();
		if(!logged.contains(p)) {
			e.setCancelled(true);
		}
		if(code.contains(p)) {
			e.setCancelled(true);
			// Exact, case-sensitive match against the issued code; a player with no stored code
			// never matches.
			if(msg.equals(eCode.get(p))) {
				code.remove(p);
				// Records the verification time as now and keeps the stored password and last
				// login.
				handler.updateData(uuid, handler.getUserPassword(uuid), System.currentTimeMillis(), handler.getLastLogin(uuid));
				e.setCancelled(true);
				if(lang.equals("DE")) {
					p.sendMessage(prefix + "§aErfolg!");
				}else {
					p.sendMessage(prefix + "§aSuccess!");
				}
			}else {
				// Any wrong entry repeats the code in the prompt.
				if(lang.equals("DE")) {
					p.sendMessage(prefix + "§aBitte gib den folgenden Code ein um dich zu verifizieren: §6" + eCode.get(p));
				}else {
					p.sendMessage(prefix + "§aPlease enter the following code to verify: §6" + eCode.get(p));
				}
			}
		}
	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		Player p = e.getPlayer();
		// Building is allowed only for players who are logged in and owe no code.
		if(code.contains(p) || !logged.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		if(code.contains(p) || !logged.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onDrop(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		if(code.contains(p) || !logged.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onDmg(EntityDamageByBlockEvent e) {
		// Damage to non-player entities is left untouched.
		if(!(e.getEntity() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getEntity();
		if(code.contains(p) || !logged.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onDmg(EntityDamageByEntityEvent e) {
		if(!(e.getEntity() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getEntity();
		if(code.contains(p) || !logged.contains(p)) {
			e.setCancelled(true);
		}
	}
	
	/**
	 * EntityDamageEvent is the supertype of the two events above, so this applies the same rule to
	 * damage from any cause.
	 */
	@EventHandler
	public void onDmg(EntityDamageEvent e) {
		if(!(e.getEntity() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getEntity();
		if(code.contains(p) || !logged.contains(p)) {
			e.setCancelled(true);
		}
	}
	
}
