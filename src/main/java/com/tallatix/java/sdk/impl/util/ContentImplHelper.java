/*
 * Builds the short localized relevance strings shown with content: elapsed-time phrases such as a
 * count of hours ago, and a distance plus compass direction from the user's last known position.
 * The public getRelevanceInfo methods take a template and fill its %DISTANCE% or %TIME% token with
 * text from the private distance builder or the public time builder. The distance path reads
 * shared singleton state: the locale from ProtocolTransactionManager and the last position from
 * SessionImpl. It then asks the platform location service for bearing and distance. The time path
 * works only from its arguments and the system clock. Nothing is cached, so every call recomputes
 * from current state.
 */
package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.AhaServiceImpl;
import com.tallatix.java.sdk.impl.LatLongLocationImpl;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.StationImpl;
import com.tallatix.java.sdk.impl.Util;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.tallatix.java.sdk.platform.PlatformLocationService;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds only static helpers and constants, so it keeps no per-instance state between calls.
 */
public class ContentImplHelper {

    /**
     * Tag passed to ALog for each message logged from this class.
     */
    private static final String TAG = "ContentImplHelper";

    private static final boolean DEBUG = false;

    /**
     * Get Date from millis
     *
     * @param publishedTime millis
     * @return date string
     */
    private static String getDate(long publishedTime, DateFormat dateFormat) {
        // Converts an epoch-millisecond value through a Calendar in the default time zone and
        // passes the resulting Date to the caller's formatter. Callers holding seconds must
        // multiply by 1000 first, as the six-month branch does.
        Calendar calen = Calendar.getInstance();
        calen.setTimeInMillis(publishedTime);
        return dateFormat.format(calen.getTime());
    }

    /**
     * Get translated time relevance information
     *
     * @param locale
     * @param refDate published time in seconds
     * @return translated date string
     */
    public static String getTranslatedTimeRelevanceInfo(Locale locale, long refDate) {
        // Two-letter ISO code, used for the languages matched by code (es, nl, pt, ru) rather than
        // by display name.
        String locale2Char = locale.getLanguage();
        // The four counters stay 0 when refDate is not positive. Each language branch then skips
        // them and returns its fixed phrase for fresh content.
        long minutesAgo = 0;
        long hoursAgo = 0;
        long daysAgo = 0;
        long monthsAgo = 0;
        // refDate is in epoch seconds, so the clock is divided by 1000 before subtracting. A zero
        // or negative refDate is treated as having no publish time.
        if (refDate > 0) {
            // Calculate the difference
            long timeLeapsed = (System.currentTimeMillis() / 1000L) - refDate;
            // A publish time ahead of the local clock gives a negative difference and an empty
            // string, whatever the locale.
            if (timeLeapsed < 0) {
                ALog.d(TAG, "returning blank because leapsed time < 0");
                return "";
            }
            // Each unit truncates the one before it, and a month counts as 30 days. For 200000
            // seconds this gives 3333 minutes, 55 hours, 2 days and 0 months, so the day branch
            // later answers with 2.
            minutesAgo = timeLeapsed / 60;
            hoursAgo = minutesAgo / 60;
            daysAgo = hoursAgo / 24;
            monthsAgo = daysAgo / 30;
            // At six 30-day months, that is 180 days or more, the relative wording is dropped. An
            // absolute date and time is returned instead, formatted by
            // DateFormat.getDateTimeInstance() in the JVM default locale rather than the locale
            // argument.
            if (monthsAgo >= 6) {
                return getDate(refDate * 1000L, DateFormat.getDateTimeInstance());
            }
        }
        // Most languages are matched by comparing display names, both rendered in the default
        // locale, so two locales match when they share a language whatever their country. Branches
        // are tried in order and the first match returns.
        if (locale.getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage())) {
            // UK English is tested separately but uses the same templates as the other English
            // branch below.
            if (locale.getCountry().equals(Locale.UK.getCountry())) {
                if (refDate > 0) {
                    // Units are tested from largest to smallest, so exactly one is reported:
                    // months 1 to 5, then days 1 to 29, hours 1 to 23, and finally minutes 0 to
                    // 59. The upper bound of 6 is already guaranteed by the earlier return.
                    if (monthsAgo > 0 && monthsAgo < 6) {
                        if (monthsAgo == 1) {
                            // MessageFormat formats the Long with the default locale's number
                            // pattern, so a count of 1000 or more would gain grouping separators.
                            // The ranges that reach these templates stay far below that.
                            return MessageFormat.format("{0} month ago", new Long(monthsAgo));
                        } else {
                            return MessageFormat.format("{0} months ago", new Long(monthsAgo));
                        }
                    } else if (daysAgo > 0) {
                        if (daysAgo == 1) {
                            return MessageFormat.format("{0} day ago", new Long(daysAgo));
                        } else {
                            return MessageFormat.format("{0} days ago", new Long(daysAgo));
                        }
                    } else if (hoursAgo > 0) {
                        if (hoursAgo == 1) {
                            return MessageFormat.format("{0} hour ago", new Long(hoursAgo));
                        } else {
                            return MessageFormat.format("{0} hours ago", new Long(hoursAgo));
                        }
                    } else if (minutesAgo > 1) {
                        return MessageFormat.format("{0} minutes ago", new Long(minutesAgo));
                    } else {
                        return MessageFormat.format("{0} minute ago", new Long(minutesAgo));
                    }
                } else {
                    // Reached when refDate is 0 or negative.
                    return "Just in";
                }

            } else {
                // Every English locale whose country is not UK takes this path, including US and
                // locales with no country.
                if (refDate > 0) {
                    if (monthsAgo > 0 && monthsAgo < 6) {
                        if (monthsAgo == 1) {
                            return MessageFormat.format("{0} month ago", new Long(monthsAgo));
                        } else {
                            return MessageFormat.format("{0} months ago", new Long(monthsAgo));
                        }
                    } else if (daysAgo > 0) {
                        if (daysAgo == 1) {
                            return MessageFormat.format("{0} day ago", new Long(daysAgo));
                        } else {
                            return MessageFormat.format("{0} days ago", new Long(daysAgo));
                        }
                    } else if (hoursAgo > 0) {
                        if (hoursAgo == 1) {
                            return MessageFormat.format("{0} hour ago", new Long(hoursAgo));
                        } else {
                            return MessageFormat.format("{0} hours ago", new Long(hoursAgo));
                        }
                    } else if (minutesAgo > 1) {
                        return MessageFormat.format("{0} minutes ago", new Long(minutesAgo));
                    } else {
                        return MessageFormat.format("{0} minute ago", new Long(minutesAgo));
                    }
                } else {
                    return "Just in";
                }
            }
        } else if (locale.getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage())) {
            // Follows the same unit ladder as English, with German singular and plural templates
            // and its own text for a missing publish time.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("Vor {0} Monat", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("Vor {0} Monaten", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("Vor {0} Tag", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("Vor {0} Tagen", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("Vor {0} Stunde", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("Vor {0} Stunden", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("Vor {0} Minuten", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("Vor {0} Minute", new Long(minutesAgo));
                }
            } else {
                return "Brandaktuell";
            }

        } else if (locale2Char.equals("es")) {
            // Spanish is matched by ISO code rather than display name, so any Spanish locale lands
            // here whatever its country.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("{0} mes atrás", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("{0} meses atrás", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("{0} día antes", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("{0} días antes", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("{0} hora antes", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("{0} horas antes", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("{0} minutos antes", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("{0} minuto antes", new Long(minutesAgo));
                }
            } else {
                return "Última hora";
            }
        } else if (locale.getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage())) {
            // Canadian French is split out but shares its templates with the other French branch
            // below. The month template is the same for one month and for several.
            if (locale.getCountry().equals(Locale.CANADA.getCountry())) {
                if (refDate > 0) {
                    if (monthsAgo > 0 && monthsAgo < 6) {
                        if (monthsAgo == 1) {
                            return MessageFormat.format("Il y a {0} mois", new Long(monthsAgo));
                        } else {
                            return MessageFormat.format("Il y a {0} mois", new Long(monthsAgo));
                        }
                    } else if (daysAgo > 0) {
                        if (daysAgo == 1) {
                            return MessageFormat.format("Il y a {0} jour", new Long(daysAgo));
                        } else {
                            return MessageFormat.format("Il y a {0} jours", new Long(daysAgo));
                        }
                    } else if (hoursAgo > 0) {
                        if (hoursAgo == 1) {
                            return MessageFormat.format("Il y a {0} heure", new Long(hoursAgo));
                        } else {
                            return MessageFormat.format("Il y a {0} heures", new Long(hoursAgo));
                        }
                    } else if (minutesAgo > 1) {
                        return MessageFormat.format("Il y a {0} minutes", new Long(minutesAgo));
                    } else {
                        return MessageFormat.format("Il y a {0} minute", new Long(minutesAgo));
                    }
                } else {
                    return "Nouveau";
                }
            } else {
                // Covers all French locales whose country is not Canada.
                if (refDate > 0) {
                    if (monthsAgo > 0 && monthsAgo < 6) {
                        if (monthsAgo == 1) {
                            return MessageFormat.format("Il y a {0} mois", new Long(monthsAgo));
                        } else {
                            return MessageFormat.format("Il y a {0} mois", new Long(monthsAgo));
                        }
                    } else if (daysAgo > 0) {
                        if (daysAgo == 1) {
                            return MessageFormat.format("Il y a {0} jour", new Long(daysAgo));
                        } else {
                            return MessageFormat.format("Il y a {0} jours", new Long(daysAgo));
                        }
                    } else if (hoursAgo > 0) {
                        if (hoursAgo == 1) {
                            return MessageFormat.format("Il y a {0} heure", new Long(hoursAgo));
                        } else {
                            return MessageFormat.format("Il y a {0} heures", new Long(hoursAgo));
                        }
                    } else if (minutesAgo > 1) {
                        return MessageFormat.format("Il y a {0} minutes", new Long(minutesAgo));
                    } else {
                        return MessageFormat.format("Il y a {0} minute", new Long(minutesAgo));
                    }
                } else {
                    return "Nouveau";
                }
            }
        } else if (locale.getDisplayLanguage().equals(Locale.ITALIAN.getDisplayLanguage())) {
            // Italian follows the same ladder, with separate singular and plural templates for
            // every unit.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("{0} mese fa", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("{0} mesi fa", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("{0} giorno fa", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("{0} giorni fa", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("{0} ora fa", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("{0} ore fa", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("{0} minuti fa", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("{0} minuto fa", new Long(minutesAgo));
                }
            } else {
                return "Novità";
            }
        } else if (locale2Char.equals("nl")) {
            // Dutch is matched by ISO code. Its hour template is the same for one hour and for
            // several.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("{0} maand geleden", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("{0} maanden geleden", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("{0} dag geleden", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("{0} dagen geleden", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("{0} uur geleden", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("{0} uur geleden", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("{0} minuten geleden", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("{0} minuut geleden", new Long(minutesAgo));
                }
            } else {
                return "Net binnen";
            }
        } else if (locale.getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage())) {
            // In this branch the singular and plural templates are identical, so only the count
            // changes between them.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("{0} ヶ月前", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("{0} ヶ月前", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("{0} 日前", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("{0} 日前", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("{0} 時間前", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("{0} 時間前", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("{0} 分前", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("{0} 分前", new Long(minutesAgo));
                }
            } else {
                return "すぐに";
            }
        } else if (locale2Char.equals("pt")) {
            // Portuguese is matched by ISO code, so every Portuguese locale shares these templates
            // whatever its country.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("{0} mês atrás", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("{0} meses atrás", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("{0} dia atrás", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("{0} dias atrás", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("{0} hora atrás", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("{0} horas atrás", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("{0} minutos atrás", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("{0} minuto atrás", new Long(minutesAgo));
                }
            } else {
                return "Novidade";
            }
        } else if (locale2Char.equals("ru")) {
            // Russian is matched by ISO code. Its plural templates use abbreviated unit words.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("{0} месяц назад", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("{0} мес. назад", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("{0} день назад", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("{0} дн. назад", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("{0} час назад", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("{0} ч. назад", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("{0} мин. назад", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("{0} минуту назад", new Long(minutesAgo));
                }
            } else {
                return "Just In";
            }
        } else if (locale.getDisplayLanguage().equals(Locale.SIMPLIFIED_CHINESE.getDisplayLanguage())) {
            // Matching on SIMPLIFIED_CHINESE's display language means any Chinese-language locale
            // lands here, whatever its country or script.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("{0} 个月前", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("{0} 几个月前", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("{0} 天前", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("{0} 几天前", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("{0} 小时前", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("{0} 几小时前", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("{0} 几分钟前", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("{0} 分钟前", new Long(minutesAgo));
                }
            } else {
                return "最新消息";
            }
        } else {
            // Fallback for any language not matched above; it uses the English templates.
            if (refDate > 0) {
                if (monthsAgo > 0 && monthsAgo < 6) {
                    if (monthsAgo == 1) {
                        return MessageFormat.format("{0} month ago", new Long(monthsAgo));
                    } else {
                        return MessageFormat.format("{0} months ago", new Long(monthsAgo));
                    }
                } else if (daysAgo > 0) {
                    if (daysAgo == 1) {
                        return MessageFormat.format("{0} day ago", new Long(daysAgo));
                    } else {
                        return MessageFormat.format("{0} days ago", new Long(daysAgo));
                    }
                } else if (hoursAgo > 0) {
                    if (hoursAgo == 1) {
                        return MessageFormat.format("{0} hour ago", new Long(hoursAgo));
                    } else {
                        return MessageFormat.format("{0} hours ago", new Long(hoursAgo));
                    }
                } else if (minutesAgo > 1) {
                    return MessageFormat.format("{0} minutes ago", new Long(minutesAgo));
                } else {
                    return MessageFormat.format("{0} minute ago", new Long(minutesAgo));
                }
            } else {
                return "Just in";
            }
        }
    }

    /**
     * Returns text such as 1.55 mi (NE) describing where the content lies relative to the user, or
     * an empty string when either position is missing. The locale is read from the
     * ProtocolTransactionManager singleton on each call, not taken from a caller.
     */
    private static String getTranslatedDistanceRelevanceInfo(LatLongLocationImpl contentLoc) {
        if (contentLoc == null) {
            return "";
        }
        ProtocolTransactionManager mgr = ProtocolTransactionManager.getInstance();
        Locale locale = mgr.getLocale();
        // The content coordinates are copied into the platform geo type so both points can be
        // handed to the platform location service.
        PlatformGeoLocation contentLocation = new PlatformGeoLocation(contentLoc.getLatitude(), contentLoc.getLongitude());

        SessionImpl sessionImpl = SessionImpl.getInstance();
        // This is the last position recorded on the shared session. Without one no distance can be
        // computed, so the text is empty.
        PlatformGeoLocation currentLocation = sessionImpl.getLastKnownLocation();
        if (currentLocation == null) {
            return "";
        }
        PlatformGeoLocation currLocation = new PlatformGeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude());

        // The platform service supplies both bearing and distance, so no geodesic math is done in
        // this class.
        PlatformLocationService locationService = AhaServiceImpl.getPlatform().getPlatformLocationService();

        // Bearing is measured from the user toward the content, so the direction names where the
        // content lies.
        float newBearing = locationService.bearingTo(currLocation, contentLocation);
        ALog.i(TAG, "getTranslatedDistanceRelevanceInfo() currentLoc lat=" + currLocation.getLatitude() + "::lang=" + currLocation.getLongitude());
        ALog.i(TAG, "getTranslatedDistanceRelevanceInfo() contentLoc lat=" + contentLocation.getLatitude() + "::lang=" + contentLocation.getLongitude());
        String directionStr = "SW";
        // Each branch splits the circle into eight 45-degree sectors centred on the compass
        // points: [0, 22.5) is north, [22.5, 67.5) north-east, and so on. Values of 337.5 and
        // above wrap back to north in the final else. For example, a bearing of 100 falls in
        // [67.5, 112.5) and gives east.
        if (locale.getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage())) {
            if (newBearing >= 0 && newBearing < 22.5) {
                directionStr = "N";
            } else if (newBearing >= 22.5 && newBearing < 67.5) {
                directionStr = "NE";
            } else if (newBearing >= 67.5 && newBearing < 112.5) {
                // East
                directionStr = "E";
            } else if (newBearing >= 112.5 && newBearing < 157.5) {
                // South-East
                directionStr = "SE";
            } else if (newBearing >= 157.5 && newBearing < 202.5) {
                // South
                directionStr = "S";
            } else if (newBearing >= 202.5 && newBearing < 247.5) {
                // South-West
                directionStr = "SW";
            } else if (newBearing >= 247.5 && newBearing < 292.5) {
                // West
                directionStr = "W";
            } else if (newBearing >= 292.5 && newBearing < 337.5) {
                // North-West
                directionStr = "NW";
            } else {
                // North
                directionStr = "N";
            }
        } else if (locale.getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage())) {
            // German uses O for east, which gives NO and SO for the north-east and south-east
            // sectors.
            if (newBearing >= 0 && newBearing < 22.5) {
                directionStr = "N";
            } else if (newBearing >= 22.5 && newBearing < 67.5) {
                directionStr = "NO";
            } else if (newBearing >= 67.5 && newBearing < 112.5) {
                // East
                directionStr = "O";
            } else if (newBearing >= 112.5 && newBearing < 157.5) {
                // South-East
                directionStr = "SO";
            } else if (newBearing >= 157.5 && newBearing < 202.5) {
                // South
                directionStr = "S";
            } else if (newBearing >= 202.5 && newBearing < 247.5) {
                // South-West
                directionStr = "SW";
            } else if (newBearing >= 247.5 && newBearing < 292.5) {
                // West
                directionStr = "W";
            } else if (newBearing >= 292.5 && newBearing < 337.5) {
                // North-West
                directionStr = "NW";
            } else {
                // North
                directionStr = "N";
            }
        } else if (locale.getLanguage().equals("es")
                || locale.getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage())
                || locale.getDisplayLanguage().equals(Locale.ITALIAN.getDisplayLanguage())) {
            // Spanish, French and Italian share one table in which west is O, which gives SO and
            // NO for south-west and north-west.
            if (newBearing >= 0 && newBearing < 22.5) {
                directionStr = "N";
            } else if (newBearing >= 22.5 && newBearing < 67.5) {
                directionStr = "NE";
            } else if (newBearing >= 67.5 && newBearing < 112.5) {
                // East
                directionStr = "E";
            } else if (newBearing >= 112.5 && newBearing < 157.5) {
                // South-East
                directionStr = "SE";
            } else if (newBearing >= 157.5 && newBearing < 202.5) {
                // South
                directionStr = "S";
            } else if (newBearing >= 202.5 && newBearing < 247.5) {
                // South-West
                directionStr = "SO";
            } else if (newBearing >= 247.5 && newBearing < 292.5) {
                // West
                directionStr = "O";
            } else if (newBearing >= 292.5 && newBearing < 337.5) {
                // North-West
                directionStr = "NO";
            } else {
                // North
                directionStr = "N";
            }

        } else if (locale.getLanguage().equals("nl")) {
            // Dutch abbreviations carry dots, and south is written Z.
            if (newBearing >= 0 && newBearing < 22.5) {
                directionStr = "N.";
            } else if (newBearing >= 22.5 && newBearing < 67.5) {
                directionStr = "N.O.";
            } else if (newBearing >= 67.5 && newBearing < 112.5) {
                // East
                directionStr = "O.";
            } else if (newBearing >= 112.5 && newBearing < 157.5) {
                // South-East
                directionStr = "Z.O.";
            } else if (newBearing >= 157.5 && newBearing < 202.5) {
                // South
                directionStr = "Z.";
            } else if (newBearing >= 202.5 && newBearing < 247.5) {
                // South-West
                directionStr = "Z.W.";
            } else if (newBearing >= 247.5 && newBearing < 292.5) {
                // West
                directionStr = "W.";
            } else if (newBearing >= 292.5 && newBearing < 337.5) {
                // North-West
                directionStr = "N.W.";
            } else {
                // North
                directionStr = "N";
            }
        } else {
            // Other languages always get north
            directionStr = "N";
        }
        // Distance is computed after the direction, from the same two points.
        float distance = locationService.distanceBetween(currLocation, contentLocation);
        // The distance value is in meters.
        DecimalFormat decFormat = new DecimalFormat();
        // At most two decimals are kept. The decimal separator and grouping follow the JVM default
        // locale, because the DecimalFormat is built without a locale.
        decFormat.setMaximumFractionDigits(2);

        // Only English with a US or UK country switches to miles; every other locale, including
        // English in other countries, gets kilometres. For 2500 m, en_US gives 2500 / 1609.34 =
        // 1.5534, shown as 1.55 mi, while other locales give 2.5 km.
        float v = distance;
        String retval;
        //Country specific distance information.Check to see if the country is
        // US or UK and make change the distance information to miles else use the default kilo meters
        if ((locale.getLanguage().equals(Locale.ENGLISH.getLanguage()))
                && (locale.getCountry().equals(Locale.US.getCountry()) || locale.getCountry().equals(Locale.UK.getCountry()))) {
            // using miles
            // 1 mile = 1609.34 meters
            retval = decFormat.format((float) (v / 1609.34)) + " mi" + " (" + directionStr + ")";
        } else {
            // using kilometers
            // 1 kilometer = 1000 meters
            retval = decFormat.format((float) (v / 1000.0)) + " km" + " (" + directionStr + ")";
        }
        // In both units the direction follows in parentheses after the unit.
        return retval;
    }

    /**
     * Get relevance information
     *
     * @param relevanceInfo
     * @param locale
     * @param date
     * @param strLatLang
     *
     */
    public static String getRelevanceInfo(String relevanceInfo, Locale locale, long date, LatLongLocationImpl strLatLang) {

        // A null template is returned unchanged. Otherwise only the %DISTANCE% token is filled,
        // with empty text when no position is known, and any other content passes through as is.
        if (relevanceInfo != null) {
            if ((relevanceInfo.indexOf("%DISTANCE%")) != -1) {
                relevanceInfo = Util.replace(relevanceInfo, "%DISTANCE%", getTranslatedDistanceRelevanceInfo(strLatLang));
            }
        }
        return relevanceInfo;
    }

    /**
     * Unlike getRelevanceInfo, a template without %DISTANCE% is discarded and replaced by the bare
     * distance text, which may be empty when no position is known. A null template still returns
     * null.
     */
    public static String getRelevanceInfoLBSNotTraffic(String relevanceInfo, Locale locale, long date, LatLongLocationImpl strLatLang) {

        if (relevanceInfo != null) {
            if ((relevanceInfo.indexOf("%DISTANCE%")) != -1) {
                relevanceInfo = Util.replace(relevanceInfo, "%DISTANCE%", getTranslatedDistanceRelevanceInfo(strLatLang));
            } else {
                relevanceInfo = getTranslatedDistanceRelevanceInfo(strLatLang);
            }
        }
        return relevanceInfo;
    }

    /**
     * Get Station relevance information
     *
     * @param relevanceInfo
     * @param station
     * @param locale
     * @param relevanceDate
     * @param strLatLang
     *
     */
    public static String getRelevanceInfo(String relevanceInfo, StationImpl station, Locale locale, long relevanceDate, LatLongLocationImpl strLatLang) {

        // %DISTANCE% is checked first and %TIME% only when no distance token is present, so a
        // template holding both gets only its distance filled.
        if (relevanceInfo != null) {
            if ((relevanceInfo.indexOf("%DISTANCE%")) != -1) {
                // A null station blanks the distance token without consulting strLatLang at all.
                relevanceInfo = Util.replace(relevanceInfo, "%DISTANCE%", station == null ? "" : getTranslatedDistanceRelevanceInfo(strLatLang));
            } else if ((relevanceInfo.indexOf("%TIME%")) != -1) {
                ALog.d(TAG, "relevanceINfo has %TIME%. So getting translated value with published time :--> " + relevanceDate);
                // relevanceDate must be in epoch seconds, as getTranslatedTimeRelevanceInfo
                // expects. Here the locale argument does choose the language, unlike in the
                // distance path.
                relevanceInfo = Util.replace(relevanceInfo, "%TIME%", getTranslatedTimeRelevanceInfo(locale, relevanceDate));
            }
        }
        return relevanceInfo;
    }


    private static void log(String info) {}
}
