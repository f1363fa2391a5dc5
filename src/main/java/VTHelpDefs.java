/**
 * Help ids, as the windows and MessageBundle give them, to topic names of the help set's map.
 */
public final class VTHelpDefs {

    /** The topic name of a help id, or null when there is none. */
    public static String GetName(long id) {
        // A long outside the int range would wrap when cast and could land on a listed case:
        // 4294967396 is 2^32 + 100 and casts to 100, so without this test it would return
        // main_window instead of null. Negative values inside the int range pass and reach the
        // default.
        if (id != (int) id)
            return null;
        // Cases are grouped by where the ids come from, not by value, so 99 and 111 sit in
        // different groups; a switch matches by value, so the order of the cases has no effect,
        // but the same value twice does not compile.
        switch ((int) id) {
        // Windows and dialogs
        case 99:   return "invalid_rules";
        case 100:  return "main_window";
        case 146:  return "profile_graph";
        case 162:  return "state_transitions";
        case 228:  return "waiting_for_application";
        case 500:  return "run_dialog";
        case 501:  return "attach_dialog";
        case 502:  return "summary";
        case 503:  return "object_browser";
        case 540:  return "monitor";
        case 568:  return "instrumentation_results";
        case 579:  return "statistics_dialog";
        case 583:  return "object_details";
        // Messages (MessageBundle)
        case 111:  return "editor_variable";
        case 112:  return "no_terminal";
        case 148:  return "cannot_start_editor";
        case 149:  return "address_has_no_source";
        case 153:  return "incomplete_fast_forward";
        case 161:  return "unknown_directory";
        case 186:  return "page_not_data";
        case 187:  return "no_object_profiles";
        case 192:  return "need_print_file";
        case 193:  return "need_print_command";
        case 1500: return "unknown_working_directory";
        case 1501: return "static_program";
        case 1502: return "file_not_found";
        case 1503: return "need_trace_file";
        case 1504: return "no_program";
        case 1505: return "io_failure";
        case 1507: return "unknown_program";
        case 1508: return "protected_directory";
        case 1509: return "file_permission";
        case 1510: return "process_communication";
        case 1511: return "no_symbols";
        case 1512: return "debugger_failed";
        case 1513: return "invalid_instrumentation_command";
        case 1515: return "process_failure";
        case 1516: return "internal_error";
        case 1517: return "incomplete_trace_file";
        case 1518: return "options_unreadable";
        case 1519: return "no_such_object";
        case 1520: return "no_such_process";
        case 1521: return "options_unwritable";
        case 1522: return "data_out_of_scope";
        case 1523: return "out_of_memory";
        case 1524: return "takes_effect_later";
        case 1525: return "rule_file_error";
        case 1526: return "cannot_write_file";
        case 1527: return "no_filenames_in_stack";
        case 1528: return "filename_not_in_stack";
        case 1529: return "cannot_open_source";
        case 1530: return "debugger_setuid";
        // Any id that is not listed, such as 1506 or 1514 between listed ones, has no topic and
        // gives null, the same answer as an id beyond the int range.
        default:   return null;
        }
    }
}
