/*
 * Holds a fixed catalogue of string keys for runtime messages, plus one dotted bundle name, and
 * has no methods or mutable state. Every key is a public static final String literal of the form
 * BEER followed by four digits. Each field name is its value plus one trailing letter, so the
 * field BEER2711W holds "BEER2711". Nothing here loads a bundle or formats text: the class only
 * supplies names and values that other code reads by class name.
 */
package com.ibm.wbe.server.runtime;

/**
 * Declares no constructor and no instance fields, so each member is reached statically, as
 * RuntimeMessageConstants.BEER2701E. Every field is a compile-time constant, so javac copies its
 * value into any class that references it. A changed value therefore takes effect in such a class
 * only after that class is recompiled.
 */
public class RuntimeMessageConstants {
	/**
	 * Dotted name made of this class's own package, com.ibm.wbe.server.runtime, with the final
	 * segment messages appended. It does not follow the BEER-plus-four-digits shape of the other
	 * fields, so code that treats every field here as a message key would also pick up this one.
	 */
	public final static String BUNDLES_CLASS_NAME = "com.ibm.wbe.server.runtime.messages";
	/**
	 * The value is the field name minus its last letter: BEER2701E holds "BEER2701", and the same
	 * rule holds for every key below. The letter exists only in the Java identifier and is lost
	 * once a caller passes the value on.
	 */
	public final static String BEER2701E = "BEER2701";
	/**
	 * These values are string literals, so the JVM interns them, and two references to the same
	 * constant compare equal with ==. A key read from a file or built from a variable is a
	 * separate object, so keys must be compared with equals, not ==.
	 */
	public final static String BEER2702E = "BEER2702";
	public final static String BEER2703E = "BEER2703";
	public final static String BEER2704E = "BEER2704";
	public final static String BEER2705E = "BEER2705";
	public final static String BEER2706E = "BEER2706";
	public final static String BEER2707E = "BEER2707";
	public final static String BEER2708E = "BEER2708";
	public final static String BEER2709E = "BEER2709";
	public final static String BEER2710E = "BEER2710";
	/**
	 * The first field with a W suffix. Its value "BEER2711" has the same shape as its neighbours,
	 * so the value alone cannot show which letter its field carries.
	 */
	public final static String BEER2711W = "BEER2711";
	public final static String BEER2712E = "BEER2712";
	public final static String BEER2713W = "BEER2713";
	public final static String BEER2714E = "BEER2714";
	public final static String BEER2715E = "BEER2715";
	public final static String BEER2716E = "BEER2716";
	public final static String BEER2717E = "BEER2717";
	public final static String BEER2718E = "BEER2718";
	public final static String BEER2719E = "BEER2719";
	public final static String BEER2720E = "BEER2720";
	public final static String BEER2721E = "BEER2721";
	public final static String BEER2722E = "BEER2722";
	public final static String BEER2723E = "BEER2723";
	public final static String BEER2724E = "BEER2724";
	public final static String BEER2725E = "BEER2725";
	public final static String BEER2726E = "BEER2726";
	public final static String BEER2727E = "BEER2727";
	public final static String BEER2728E = "BEER2728";
	public final static String BEER2729E = "BEER2729";
	public final static String BEER2730E = "BEER2730";
	public final static String BEER2731E = "BEER2731";
	public final static String BEER2732E = "BEER2732";
	public final static String BEER2733E = "BEER2733";
	public final static String BEER2734E = "BEER2734";
	public final static String BEER2735E = "BEER2735";
	public final static String BEER2736W = "BEER2736";
	public final static String BEER2737E = "BEER2737";
	public final static String BEER2738E = "BEER2738";
	public final static String BEER2739E = "BEER2739";
	public final static String BEER2740E = "BEER2740";
	public final static String BEER2741I = "BEER2741";
	public final static String BEER2742I = "BEER2742";
	public final static String BEER2743E = "BEER2743";
	public final static String BEER2744I = "BEER2744";
	public final static String BEER2745E = "BEER2745";
	public final static String BEER2746E = "BEER2746";
	public final static String BEER2747E = "BEER2747";
	public final static String BEER2748E = "BEER2748";
	public final static String BEER2749W = "BEER2749";
	public final static String BEER2750E = "BEER2750";
	public final static String BEER2751E = "BEER2751";
	public final static String BEER2752E = "BEER2752";
	public final static String BEER2753E = "BEER2753";
	public final static String BEER2754E = "BEER2754";
	public final static String BEER2755E = "BEER2755";
	public final static String BEER2756E = "BEER2756";
	public final static String BEER2757W = "BEER2757";
	public final static String BEER2758E = "BEER2758";
	public final static String BEER2759W = "BEER2759";
	public final static String BEER2760W = "BEER2760";
	public final static String BEER2761E = "BEER2761";
	public final static String BEER2762E = "BEER2762";
	public final static String BEER2763E = "BEER2763";
	public final static String BEER2764E = "BEER2764";
	public final static String BEER2765E = "BEER2765";
	public final static String BEER2766E = "BEER2766";
	public final static String BEER2767E = "BEER2767";
	public final static String BEER2768E = "BEER2768";
	public final static String BEER2769E = "BEER2769";
	public final static String BEER2770E = "BEER2770";
	public final static String BEER2771E = "BEER2771";
	public final static String BEER2772W = "BEER2772";
	public final static String BEER2773E = "BEER2773";
	public final static String BEER2774E = "BEER2774";
	public final static String BEER2775E = "BEER2775";
	public final static String BEER2776E = "BEER2776";
	public final static String BEER2777E = "BEER2777";
	public final static String BEER2778E = "BEER2778";
	public final static String BEER2779E = "BEER2779";
	public final static String BEER2780E = "BEER2780";
	public final static String BEER2781E = "BEER2781";
	public final static String BEER2782E = "BEER2782";
	public final static String BEER2783E = "BEER2783";
	/**
	 * The numbers here are not contiguous: 2783 is followed by 2785, and 2786 by 2789. A new key
	 * must take a number that no field already holds, because two fields with equal values would
	 * resolve to the same text.
	 */
	public final static String BEER2785E = "BEER2785";
	public final static String BEER2786E = "BEER2786";
	public final static String BEER2789W = "BEER2789";
	public final static String BEER2790E = "BEER2790";
	public final static String BEER2791E = "BEER2791";
	public final static String BEER2792E = "BEER2792";
	public final static String BEER2793E = "BEER2793";
	public final static String BEER2794E = "BEER2794";
	public final static String BEER2795E = "BEER2795";
	public final static String BEER2796W = "BEER2796";
	public final static String BEER2797E = "BEER2797";
	public final static String BEER2798E = "BEER2798";
	public final static String BEER2799W = "BEER2799";
	/**
	 * Every value has exactly four digits after BEER, so comparing two values as strings orders
	 * them as their numbers. For example, "BEER2799" sorts before "BEER2800" because at index 5
	 * the character '7' is below '8'.
	 */
	public final static String BEER2800E = "BEER2800";
	public final static String BEER2801W = "BEER2801";
	public final static String BEER2802E = "BEER2802";
	public final static String BEER2804W = "BEER2804";
	public final static String BEER2805W = "BEER2805";
	public final static String BEER2806W = "BEER2806";
	public final static String BEER2807W = "BEER2807";
	public final static String BEER2809E = "BEER2809";
	public final static String BEER2811E = "BEER2811";
	public final static String BEER2812E = "BEER2812";
	public final static String BEER2813E = "BEER2813";
	public final static String BEER2814E = "BEER2814";
	public final static String BEER2815E = "BEER2815";
	public final static String BEER2816E = "BEER2816";
	public final static String BEER2817E = "BEER2817";
	public final static String BEER2818E = "BEER2818";
	public final static String BEER2819E = "BEER2819";
	public final static String BEER2820E = "BEER2820";
	public final static String BEER2821E = "BEER2821";
	public final static String BEER2822E = "BEER2822";
	public final static String BEER2823E = "BEER2823";
	public final static String BEER2824W = "BEER2824";
	public final static String BEER2825E = "BEER2825";
	public final static String BEER2826E = "BEER2826";
	public final static String BEER2827E = "BEER2827";
	public final static String BEER2828E = "BEER2828";
	public final static String BEER2829E = "BEER2829";
	public final static String BEER2830E = "BEER2830";
	public final static String BEER2831W = "BEER2831";
	public final static String BEER2832E = "BEER2832";
	public final static String BEER2833E = "BEER2833";
	public final static String BEER2834E = "BEER2834";
	public final static String BEER2835E = "BEER2835";
	public final static String BEER2836W = "BEER2836";
	public final static String BEER2837E = "BEER2837";
	public final static String BEER2838E = "BEER2838";
	public final static String BEER2839E = "BEER2839";
	public final static String BEER2840E = "BEER2840";
	public final static String BEER2841E = "BEER2841";
	public final static String BEER2842E = "BEER2842";
	public final static String BEER2843W = "BEER2843";
	public final static String BEER2844E = "BEER2844";
	public final static String BEER2845E = "BEER2845";
	public final static String BEER2846E = "BEER2846";
	public final static String BEER2847E = "BEER2847";
	public final static String BEER2848E = "BEER2848";
	public final static String BEER2849E = "BEER2849";
	public final static String BEER2850E = "BEER2850";
	public final static String BEER2851E = "BEER2851";
	public final static String BEER2852E = "BEER2852";
	public final static String BEER2853E = "BEER2853";
	public final static String BEER2854E = "BEER2854";
	public final static String BEER2855E = "BEER2855";
	public final static String BEER2856W = "BEER2856";
	public final static String BEER2857E = "BEER2857";
	public final static String BEER2858E = "BEER2858";
	public final static String BEER2859E = "BEER2859";
	public final static String BEER2860E = "BEER2860";
	public final static String BEER2861E = "BEER2861";
	public final static String BEER2862E = "BEER2862";
	public final static String BEER2863E = "BEER2863";
	public final static String BEER2864E = "BEER2864";
	public final static String BEER2865E = "BEER2865";
	public final static String BEER2866E = "BEER2866";
	public final static String BEER2867E = "BEER2867";
	public final static String BEER2868W = "BEER2868";
	public final static String BEER2869E = "BEER2869";
	public final static String BEER2870E = "BEER2870";
	public final static String BEER2871E = "BEER2871";
	public final static String BEER2872E = "BEER2872";
	public final static String BEER2873E = "BEER2873";
	public final static String BEER2874E = "BEER2874";
	public final static String BEER2875E = "BEER2875";
	public final static String BEER2876E = "BEER2876";
	public final static String BEER2877E = "BEER2877";
	public final static String BEER2878E = "BEER2878";
	public final static String BEER2879W = "BEER2879";
	public final static String BEER2880W = "BEER2880";
	public final static String BEER2881E = "BEER2881";
	public final static String BEER2882W = "BEER2882";
	public final static String BEER2883E = "BEER2883";
	public final static String BEER2884E = "BEER2884";
	public final static String BEER2885E = "BEER2885";
	public final static String BEER2886I = "BEER2886";
	public final static String BEER2887I = "BEER2887";
	public final static String BEER2888W = "BEER2888";
	public final static String BEER2889E = "BEER2889";
	public final static String BEER2890E = "BEER2890";
	public final static String BEER2891E = "BEER2891";
	public final static String BEER2892E = "BEER2892";
	public final static String BEER2893E = "BEER2893";
	public final static String BEER2894W = "BEER2894";
	public final static String BEER2895E = "BEER2895";
	public final static String BEER2896E = "BEER2896";
	public final static String BEER2897I = "BEER2897";
	public final static String BEER2898E = "BEER2898";
	public final static String BEER2899E = "BEER2899";
	public final static String BEER2900E = "BEER2900";
	/**
	 * Each field is a compile-time constant expression, so it can serve as a case label in a
	 * switch on a String. Two labels with equal values in one switch are rejected by the compiler.
	 */
	public final static String BEER2901E = "BEER2901";
	public final static String BEER2902E = "BEER2902";
	public final static String BEER2903E = "BEER2903";
	public final static String BEER2904E = "BEER2904";
	public final static String BEER2905E = "BEER2905";
	public final static String BEER2906E = "BEER2906";
	public final static String BEER2907E = "BEER2907";
	public final static String BEER2908E = "BEER2908";
	public final static String BEER2909E = "BEER2909";
	public final static String BEER2910E = "BEER2910";
	public final static String BEER2911E = "BEER2911";
	public final static String BEER2912E = "BEER2912";
	public final static String BEER2913E = "BEER2913";
	public final static String BEER2914E = "BEER2914";
	public final static String BEER2915E = "BEER2915";
	public final static String BEER2916E = "BEER2916";
	public final static String BEER2917E = "BEER2917";
	public final static String BEER2918E = "BEER2918";
	public final static String BEER2919W = "BEER2919";
	public final static String BEER2920E = "BEER2920";
	public final static String BEER2921E = "BEER2921";
	public final static String BEER2922E = "BEER2922";
	public final static String BEER2923E = "BEER2923";
	public final static String BEER2924E = "BEER2924";
	public final static String BEER2925W = "BEER2925";
	public final static String BEER2926E = "BEER2926";
	public final static String BEER2927E = "BEER2927";
	public final static String BEER2928E = "BEER2928";
	public final static String BEER2929E = "BEER2929";
	public final static String BEER2930E = "BEER2930";	
	/**
	 * The numbering steps from 2930 to 2932 here. As elsewhere, the trailing letter comes from the
	 * field name, and the value stays "BEER2932".
	 */
	public final static String BEER2932E = "BEER2932";
	public final static String BEER2933W = "BEER2933";
	public final static String BEER2934E = "BEER2934";
	public final static String BEER2935E = "BEER2935";
	public final static String BEER2936E = "BEER2936";
	public final static String BEER2937I = "BEER2937";
	public final static String BEER2938E = "BEER2938";
	public final static String BEER2939E = "BEER2939";
	public final static String BEER2940E = "BEER2940";
	public final static String BEER2941E = "BEER2941";
	public final static String BEER2942E = "BEER2942";
	public final static String BEER2943E = "BEER2943";
	public final static String BEER2944E = "BEER2944";
	public final static String BEER2945E = "BEER2945";
	public final static String BEER2946E = "BEER2946";
	public final static String BEER2947E = "BEER2947";
	public final static String BEER2948E = "BEER2948";
	public final static String BEER2949E = "BEER2949";
	public final static String BEER2950I = "BEER2950";
	public final static String BEER2951E = "BEER2951";
	public final static String BEER2952I = "BEER2952";
	public final static String BEER2953E = "BEER2953";
	public final static String BEER2954E = "BEER2954";
	public final static String BEER2955E = "BEER2955";
	public final static String BEER2956E = "BEER2956";
	public final static String BEER2957E = "BEER2957";
	public final static String BEER2958E = "BEER2958";
	public final static String BEER2959I = "BEER2959";
	public final static String BEER2960E = "BEER2960";
	public final static String BEER2961E = "BEER2961";
	public final static String BEER2962E = "BEER2962";
	public final static String BEER2963E = "BEER2963";
	public final static String BEER2964E = "BEER2964";
	public final static String BEER2965E = "BEER2965";
	public final static String BEER2966W = "BEER2966";
	public final static String BEER2967E = "BEER2967";
	public final static String BEER2968E = "BEER2968";
	public final static String BEER2969W = "BEER2969";
	public final static String BEER2970E = "BEER2970";
	public final static String BEER2971E = "BEER2971";
	public final static String BEER2972E = "BEER2972";
	public final static String BEER2973E = "BEER2973";
	public final static String BEER2974E = "BEER2974";
	public final static String BEER2975E = "BEER2975";
	public final static String BEER2976E = "BEER2976";
	public final static String BEER2977I = "BEER2977";
	public final static String BEER2978I = "BEER2978";
	public final static String BEER2979E = "BEER2979";	
	public final static String BEER2980E = "BEER2980";
	public final static String BEER2981E = "BEER2981";
	public final static String BEER2982E = "BEER2982";
	public final static String BEER2983E = "BEER2983";
	public final static String BEER2984I = "BEER2984";
	public final static String BEER2985E = "BEER2985";
	public final static String BEER2986E = "BEER2986";
	public final static String BEER2987E = "BEER2987";
	public final static String BEER2988E = "BEER2988";
	public final static String BEER2989E = "BEER2989";
	public final static String BEER2990E = "BEER2990";
	public final static String BEER2991I = "BEER2991";
	public final static String BEER2992E = "BEER2992";
	public final static String BEER2993E = "BEER2993";
	public final static String BEER2994E = "BEER2994";
	public final static String BEER2995E = "BEER2995";
	public final static String BEER2996E = "BEER2996";
	public final static String BEER2997E = "BEER2997";
	public final static String BEER2998E = "BEER2998";
	public final static String BEER2999E = "BEER2999";
	/**
	 * Crossing from 2999 to 3000 keeps four digits, so "BEER2999" still sorts before "BEER3000":
	 * the first difference is at index 4, where '2' is below '3'. A key of 10000 or more would
	 * break this ordering, since "BEER10000" sorts before "BEER2701".
	 */
	public final static String BEER3000E = "BEER3000";
	public final static String BEER3001E = "BEER3001";
	public final static String BEER3002E = "BEER3002";
	public final static String BEER3003E = "BEER3003";
	public final static String BEER3004E = "BEER3004";
	public final static String BEER3005E = "BEER3005";
	public final static String BEER3006E = "BEER3006";
	public final static String BEER3007E = "BEER3007";
	public final static String BEER3008E = "BEER3008";
	public final static String BEER3009E = "BEER3009";
	public final static String BEER3010E = "BEER3010";
	public final static String BEER3011E = "BEER3011";
	public final static String BEER3012E = "BEER3012";
	public final static String BEER3013E = "BEER3013";
	public final static String BEER3014E = "BEER3014";
	public final static String BEER3015E = "BEER3015";
	public final static String BEER3016E = "BEER3016";
	public final static String BEER3017E = "BEER3017";
	public final static String BEER3018E = "BEER3018";
	public final static String BEER3019E = "BEER3019";
	public final static String BEER3020E = "BEER3020";
	public final static String BEER3021E = "BEER3021";
	public final static String BEER3022E = "BEER3022"; 
	public final static String BEER3023E = "BEER3023";
	public final static String BEER3024E = "BEER3024";
	public final static String BEER3025E = "BEER3025";
	public final static String BEER3026E = "BEER3026";
	public final static String BEER3027E = "BEER3027";
	public final static String BEER3028E = "BEER3028";
	public final static String BEER3029E = "BEER3029";
	public final static String BEER3030E = "BEER3030";
	public final static String BEER3031E = "BEER3031";
	public final static String BEER3032E = "BEER3032";
	public final static String BEER3033E = "BEER3033";
	public final static String BEER3034E = "BEER3034";
	public final static String BEER3035E = "BEER3035";
	public final static String BEER3036E = "BEER3036";
	public final static String BEER3037E = "BEER3037";
	public final static String BEER3038E = "BEER3038";
	public final static String BEER3039E = "BEER3039";
	public final static String BEER3040E = "BEER3040";
	public final static String BEER3041E = "BEER3041";
	public final static String BEER3042E = "BEER3042";
	/**
	 * An I-suffixed field among E-suffixed ones. The suffix does not change the value's shape, so
	 * code that sees only the string treats "BEER3043" like any other key.
	 */
	public final static String BEER3043I = "BEER3043";
	public final static String BEER3044E = "BEER3044";
	public final static String BEER3045E = "BEER3045";
	public final static String BEER3046E = "BEER3046";
	public final static String BEER3047E = "BEER3047";
	public final static String BEER3048E = "BEER3048";
	public final static String BEER3049E = "BEER3049";
	public final static String BEER3050E = "BEER3050";
	public final static String BEER3051E = "BEER3051";
	public final static String BEER3052E = "BEER3052";
	public final static String BEER3053E = "BEER3053";
	public final static String BEER3054E = "BEER3054";
	public final static String BEER3055E = "BEER3055";
	public final static String BEER3056E = "BEER3056";
	public final static String BEER3057E = "BEER3057";
	public final static String BEER3058E = "BEER3058";
	public final static String BEER3059E = "BEER3059";
	public final static String BEER3060E = "BEER3060";
	public final static String BEER3061E = "BEER3061";
	public final static String BEER3062E = "BEER3062";
	public final static String BEER3063W = "BEER3063";
	public final static String BEER3064E = "BEER3064";
	public final static String BEER3065E = "BEER3065";	
	public final static String BEER3066E = "BEER3066";
	public final static String BEER3067E = "BEER3067";
	public final static String BEER3068E = "BEER3068";
	public final static String BEER3069E = "BEER3069";
	public final static String BEER3070E = "BEER3070";
	public final static String BEER3071E = "BEER3071";
	public final static String BEER3072E = "BEER3072";
	public final static String BEER3073E = "BEER3073";
	public final static String BEER3074I = "BEER3074";
	public final static String BEER3075I = "BEER3075";
	public final static String BEER3076E = "BEER3076";
	public final static String BEER3077E = "BEER3077";
	public final static String BEER3078I = "BEER3078";
	public final static String BEER3079I = "BEER3079";
	public final static String BEER3080I = "BEER3080";
	public final static String BEER3081I = "BEER3081";
	public final static String BEER3082I = "BEER3082";
	public final static String BEER3083I = "BEER3083";
	public final static String BEER3084I = "BEER3084";
	public final static String BEER3085I = "BEER3085";
	public final static String BEER3086I = "BEER3086";
	public final static String BEER3087I = "BEER3087";
	public final static String BEER3088I = "BEER3088";
	public final static String BEER3089I = "BEER3089";
	public final static String BEER3090I = "BEER3090";
	public final static String BEER3091I = "BEER3091";
	public final static String BEER3092I = "BEER3092";
	public final static String BEER3093I = "BEER3093";
	public final static String BEER3094I = "BEER3094";
	public final static String BEER3095I = "BEER3095";
	public final static String BEER3096I = "BEER3096";
	public final static String BEER3097I = "BEER3097";
	public final static String BEER3098I = "BEER3098";
	public final static String BEER3099I = "BEER3099";
	public final static String BEER3100I = "BEER3100";
	public final static String BEER3101I = "BEER3101";
	public final static String BEER3102I = "BEER3102";
	public final static String BEER3104I = "BEER3104";
	public final static String BEER3105I = "BEER3105";
	public final static String BEER3106I = "BEER3106";
	public final static String BEER3107I = "BEER3107";
	/**
	 * The only W-suffixed field in the run of I-suffixed fields around it. Its value is
	 * "BEER3108", with no letter.
	 */
	public final static String BEER3108W = "BEER3108";
	public final static String BEER3109I = "BEER3109";
	public final static String BEER3110I = "BEER3110";
	public final static String BEER3111I = "BEER3111";
	public final static String BEER3112I = "BEER3112";
	public final static String BEER3113I = "BEER3113";
	public final static String BEER3114I = "BEER3114";
	public final static String BEER3115I = "BEER3115";
	public final static String BEER3116I = "BEER3116";
	public final static String BEER3117I = "BEER3117";
	public final static String BEER3118I = "BEER3118";
	public final static String BEER3119I = "BEER3119";
	public final static String BEER3120I = "BEER3120";
	public final static String BEER3121I = "BEER3121";
	public final static String BEER3122I = "BEER3122";
	public final static String BEER3123I = "BEER3123";
	public final static String BEER3124I = "BEER3124";
	public final static String BEER3125I = "BEER3125";
	public final static String BEER3126I = "BEER3126";
	public final static String BEER3127I = "BEER3127";
	public final static String BEER3128I = "BEER3128";
	public final static String BEER3129I = "BEER3129";
	public final static String BEER3130I = "BEER3130";
	public final static String BEER3131I = "BEER3131";	
	/**
	 * The numbering steps from 3131 to 3133, so no field in this class holds "BEER3132".
	 */
	public final static String BEER3133I = "BEER3133";
	public final static String BEER3134I = "BEER3134";
	public final static String BEER3135I = "BEER3135";
	public final static String BEER3136I = "BEER3136";
	public final static String BEER3137I = "BEER3137";
	public final static String BEER3138I = "BEER3138";
	public final static String BEER3139I = "BEER3139";
	/**
	 * The E suffix resumes here and continues, with a few I-suffixed exceptions, through
	 * BEER3197E. Values keep the same eight-character form.
	 */
	public final static String BEER3140E = "BEER3140";
	public final static String BEER3141E = "BEER3141";
	public final static String BEER3142E = "BEER3142";
	public final static String BEER3143E = "BEER3143";
	public final static String BEER3144E = "BEER3144";
	public final static String BEER3145E = "BEER3145";
	public final static String BEER3146E = "BEER3146";
	public final static String BEER3147E = "BEER3147";
	public final static String BEER3148E = "BEER3148";
	public final static String BEER3149E = "BEER3149";
	public final static String BEER3150E = "BEER3150";
	public final static String BEER3151E = "BEER3151";	
	public final static String BEER3152E = "BEER3152";
	public final static String BEER3153E = "BEER3153";
	public final static String BEER3154E = "BEER3154";
	public final static String BEER3155E = "BEER3155";
	public final static String BEER3156E = "BEER3156";
	public final static String BEER3157E = "BEER3157";
	public final static String BEER3158E = "BEER3158";
	public final static String BEER3159E = "BEER3159";	
	public final static String BEER3160E = "BEER3160";
	public final static String BEER3161E = "BEER3161";
	public final static String BEER3162E = "BEER3162";
	public final static String BEER3163E = "BEER3163";
	public final static String BEER3164E = "BEER3164";
	public final static String BEER3165E = "BEER3165";
	public final static String BEER3166I = "BEER3166";
	public final static String BEER3167E = "BEER3167";
	public final static String BEER3168E = "BEER3168";	
	public final static String BEER3169E = "BEER3169";
	public final static String BEER3170E = "BEER3170";
	public final static String BEER3171E = "BEER3171";
	public final static String BEER3172E = "BEER3172";
	public final static String BEER3173I = "BEER3173";
	public final static String BEER3174I = "BEER3174";
	public final static String BEER3175E = "BEER3175";
	public final static String BEER3176E = "BEER3176";
	public final static String BEER3177E = "BEER3177";
	public final static String BEER3178E = "BEER3178";
	public final static String BEER3179E = "BEER3179";
	public final static String BEER3180I = "BEER3180";	
	public final static String BEER3181I = "BEER3181";
	public final static String BEER3182E = "BEER3182";
	public final static String BEER3183E = "BEER3183";
	public final static String BEER3184I = "BEER3184";
	public final static String BEER3185E = "BEER3185";
	public final static String BEER3186E = "BEER3186";
	public final static String BEER3187W = "BEER3187";
	public final static String BEER3188E = "BEER3188";
	public final static String BEER3189E = "BEER3189";
	public final static String BEER3190I = "BEER3190";	
	public final static String BEER3191I = "BEER3191";
	public final static String BEER3192E = "BEER3192";
	public final static String BEER3193E = "BEER3193";
	public final static String BEER3194E = "BEER3194";
	public final static String BEER3195E = "BEER3195";
	public final static String BEER3196E = "BEER3196";
	public final static String BEER3197E = "BEER3197";
	/**
	 * A stretch of W- and I-suffixed fields runs from 3198 to 3211 in no fixed pattern. For
	 * example, BEER3202I and BEER3203I sit between W-suffixed fields, and their values are
	 * "BEER3202" and "BEER3203".
	 */
	public final static String BEER3198W = "BEER3198";
	public final static String BEER3199W = "BEER3199";
	public final static String BEER3200W = "BEER3200";	
	public final static String BEER3201W = "BEER3201";
	public final static String BEER3202I = "BEER3202";
	public final static String BEER3203I = "BEER3203";
	public final static String BEER3204W = "BEER3204";	
	public final static String BEER3205I = "BEER3205";
	public final static String BEER3206W = "BEER3206";
	public final static String BEER3207W = "BEER3207";
	public final static String BEER3208W = "BEER3208";
	public final static String BEER3209I = "BEER3209";
	public final static String BEER3210W = "BEER3210";
	public final static String BEER3211W = "BEER3211";
	public final static String BEER3212E = "BEER3212";
	/**
	 * Holds "BEER3213", the highest value in the class. Fields appear in ascending numeric order,
	 * so a new key added at the end with a larger four-digit number keeps that order and the
	 * string ordering described above.
	 */
	public final static String BEER3213E = "BEER3213";	
	
}
