package ru.evvalin.archmage.service;

import lombok.Data;

/**
 * The Retrofit services of the game server, made once by the loader.
 */
@Data
public class ServiceHandler {
    private UserService userService;
    private GamesService gamesService;
    private CardsService cardsService;
    private ImprovementService improvementService;
    private MessageService messageService;
    private StatisticService statisticService;
    private PaymentService paymentService;
}
